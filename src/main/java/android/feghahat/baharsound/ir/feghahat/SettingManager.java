/*
 * Stores numbered lesson records (lesson, teacher, year, address) and two app-wide values, a
 * language string and a Persian state integer, in a private SharedPreferences file. Record fields
 * are keyed by field name plus the record number, and the getters return "-" for a record that was
 * never saved.
 */
package android.feghahat.baharsound.ir.feghahat;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingManager{
    Context context;
    SharedPreferences shp;
    SharedPreferences.Editor editor;
    public SettingManager(Context c) {
        context = c;
        shp = c.getSharedPreferences("eShia", context.MODE_PRIVATE);
        // This one editor is shared by all three setters, and each setter calls commit before
        // returning.
        editor = shp.edit();
    }
    /**
     * The number is appended to each key, so number "3" writes keys such as "lesson3". Saving the
     * same number again overwrites that record.
     */
    public void setSetting(String lesson,String teacher,String year,String address,String number) {
        editor.putString("lesson"+number, lesson);
        editor.putString("teacher"+number, teacher);
        editor.putString("year"+number, year);
        editor.putString("address"+number, address);
        editor.commit();
    }
    public void setLang(String st_lang) {
        editor.putString("lang", st_lang);
        editor.commit();
    }
    public void setPersianState(int st) {
        editor.putInt("persian", st);
        editor.commit();
    }
    public int getPersianState() {
        // Returns 0 when no Persian state has been saved yet.
        return shp.getInt("persian", 0);
    }
    public String getLangState() { return shp.getString("lang", ""); }
    public String getLesson(String number) {
        return shp.getString("lesson"+number, "-");
    }
    public String getTeacher(String number) {
        return shp.getString("teacher"+number, "-");
    }
    public String getYear(String number) {
        return shp.getString("year"+number, "-");
    }
    public String getAddress(String number) {
        return shp.getString("address"+number, "-");
    }

}
