package android.feghahat.baharsound.ir.feghahat;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.ibm.icu.text.ArabicShaping;
import com.ibm.icu.text.ArabicShapingException;

/**
 * Persian and Arabic text for screens that cannot join letters themselves: the letters are turned
 * into their contextual presentation forms, lam-alef pairs into their ligatures.
 */
public class PersianReshape {

    public static String reshape(String text) {
        ArabicShaping shaping = new ArabicShaping(ArabicShaping.LETTERS_SHAPE
                | ArabicShaping.LENGTH_GROW_SHRINK | ArabicShaping.TEXT_DIRECTION_LOGICAL);
        try {
            return shaping.shape(text);
        } catch (ArabicShapingException e) {
            return text;
        }
    }

    /**
     * Gives the view the font in assets/font/; state 1 (Persian) also shapes its text.
     */
    public static void setPersian(Context context, TextView textView, int state, String fontFile) {
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/" + fontFile));
        if (state == 1) {
            textView.setText(reshape(textView.getText().toString()));
        }
    }
}
