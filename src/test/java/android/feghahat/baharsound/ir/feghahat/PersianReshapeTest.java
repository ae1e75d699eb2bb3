package android.feghahat.baharsound.ir.feghahat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Typeface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersianReshapeTest {

    @Test
    public void lettersTakeTheirJoinedFormsAndLamAlefItsLigature() {
        // kaf, teh, alef, beh: initial, medial, final, isolated.
        assertEquals("\ufedb\ufe98\ufe8e\ufe8f", PersianReshape.reshape("\u0643\u062a\u0627\u0628"));
        // seen, lam-alef, meem: the lam and alef become one final ligature.
        assertEquals("\ufeb3\ufefc\ufee1", PersianReshape.reshape("\u0633\u0644\u0627\u0645"));
        assertEquals("1403 abc", PersianReshape.reshape("1403 abc"));
    }

    @Test
    public void persianLettersJoinAsTheirArabicKin() {
        // alef madda, Persian yeh, teh: the yeh takes its initial form.
        assertEquals("\ufe81\ufbfe\ufe96", PersianReshape.reshape("\u0622\u06cc\u062a"));
        // keheh, teh, alef, beh: the keheh takes its initial form.
        assertEquals("\ufb90\ufe98\ufe8e\ufe8f", PersianReshape.reshape("\u06a9\u062a\u0627\u0628"));
        // A lam-alef ligature before a Persian letter keeps it in its place: lam, alef, gaf, zhe,
        // space, peh, cheh, yeh.
        assertEquals("\ufefb\ufb94\ufb8b \ufb58\ufb7d\ufbfd",
                PersianReshape.reshape("\u0644\u0627\u06af\u0698 \u067e\u0686\u06cc"));
    }

    @Test
    public void onlyThePersianStateShapesTheTextAndBothSetTheFont() {
        TextView persian = new TextView(RuntimeEnvironment.getApplication());
        TextView arabic = new TextView(RuntimeEnvironment.getApplication());
        persian.setText("\u0633\u0644\u0627\u0645");
        arabic.setText("\u0633\u0644\u0627\u0645");

        PersianReshape.setPersian(RuntimeEnvironment.getApplication(), persian, 1, "eshiatrad.ttf");
        PersianReshape.setPersian(RuntimeEnvironment.getApplication(), arabic, 2, "tradbdo.ttf");

        assertEquals("\ufeb3\ufefc\ufee1", persian.getText().toString());
        assertEquals("\u0633\u0644\u0627\u0645", arabic.getText().toString());
        assertNotEquals(Typeface.DEFAULT, arabic.getTypeface());
    }
}
