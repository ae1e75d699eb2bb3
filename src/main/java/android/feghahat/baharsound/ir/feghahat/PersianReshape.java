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

    // The Persian letters that ICU leaves unshaped, the Arabic letters that join as they do, the
    // first presentation form of those and of the Persian letter, and how many forms each has.
    private static final String PERSIAN = "\u06cc\u06a9\u06af\u067e\u0686\u0698";
    private static final String ARABIC = "\u064a\u0643\u0643\u0628\u062c\u0632";
    private static final char[] ARABIC_FORMS = {0xfef1, 0xfed9, 0xfed9, 0xfe8f, 0xfe9d, 0xfeaf};
    private static final char[] PERSIAN_FORMS = {0xfbfc, 0xfb8e, 0xfb92, 0xfb56, 0xfb7a, 0xfb8a};
    private static final int[] FORMS = {4, 4, 4, 4, 4, 2};

    public static String reshape(String text) {
        ArabicShaping shaping = new ArabicShaping(ArabicShaping.LETTERS_SHAPE
                | ArabicShaping.LENGTH_GROW_SHRINK | ArabicShaping.TEXT_DIRECTION_LOGICAL);
        char[] source = text.toCharArray();
        for (int i = 0; i < source.length; i++) {
            int letter = PERSIAN.indexOf(source[i]);
            if (letter >= 0) {
                source[i] = ARABIC.charAt(letter);
            }
        }
        char[] shaped;
        try {
            shaped = shaping.shape(new String(source)).toCharArray();
        } catch (ArabicShapingException e) {
            return text;
        }
        // Each source letter has its form at the same place; a lam-alef ligature stands for the two.
        for (int i = 0, j = 0; i < text.length() && j < shaped.length; i++, j++) {
            int letter = PERSIAN.indexOf(text.charAt(i));
            if (letter >= 0) {
                int form = shaped[j] - ARABIC_FORMS[letter];
                shaped[j] = (char) (form >= 0 && form < FORMS[letter]
                        ? PERSIAN_FORMS[letter] + form : text.charAt(i));
            } else if (shaped[j] >= 0xfef5 && shaped[j] <= 0xfefc) {
                i++;
            }
        }
        return new String(shaped);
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
