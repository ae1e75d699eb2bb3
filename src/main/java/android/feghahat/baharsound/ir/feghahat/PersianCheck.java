/*
 * Asks the user to pick one of two script options and then opens MainList. A selection sets the
 * static langApp, which other classes read through getLangApp, and saves both the language and the
 * Persian state through SettingManager. Because every key press is consumed, this screen is left
 * only by choosing.
 */
package android.feghahat.baharsound.ir.feghahat;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class PersianCheck extends Activity {
    RadioGroup rg;
    RadioButton rb1,rb2;
    /**
     * Shared across the process. It holds "fa" until a selection or setLangApp changes it, and
     * PlayerArrayAdapter reads it each time it builds a row.
     */
    static String langApp = "fa";
    ContentValues cv = new ContentValues();

    public static String getLangApp() {
        return langApp;
    }

    public static void setLangApp(String langApp) {
        PersianCheck.langApp = langApp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.persian_check_layout);
        rb1 = findViewById(R.id.yes_reshape);
        rb1.setTypeface(Typeface.createFromAsset(getAssets(), "font/eshiatrad.ttf"));
        rb2 = findViewById(R.id.no_reshape);
        rb2.setTypeface(Typeface.createFromAsset(getAssets(), "font/eshiatrad.ttf"));
        rg = findViewById(R.id.radio_group);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the yes_reshape id selects Persian (state 1, lang "fa"). Any other checked
                // id falls into the Arabic branch (state 2, lang "ar").
                if (checkedId == R.id.yes_reshape){
                    langApp = "fa";
                    SettingManager manager = new SettingManager(PersianCheck.this);
                    manager.setPersianState(1);
                    Intent intent = new Intent(PersianCheck.this, MainList.class);
                    // If MainList is already in the task, CLEAR_TOP finishes the activities
                    // stacked above it rather than leaving them under the new screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    new SettingManager(PersianCheck.this).setLang("fa");
                }else {
                    langApp = "ar";
                    SettingManager manager = new SettingManager(PersianCheck.this);
                    manager.setLang("ar");
                    new SettingManager(PersianCheck.this).setPersianState(2);
                    Intent intent = new Intent(PersianCheck.this, MainList.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Returning true consumes back and every other key, so the user cannot dismiss this screen
     * without making a selection.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
     return true;
    }
}
