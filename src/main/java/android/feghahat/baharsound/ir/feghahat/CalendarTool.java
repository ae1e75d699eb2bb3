/*
 * Formats the moment the object was built as zero-padded year/month/day in ICU's Persian or
 * Gregorian calendar. Both getters read that one shared moment, so one instance gives matching
 * dates even across midnight.
 */
package android.feghahat.baharsound.ir.feghahat;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.ULocale;

import java.util.Locale;

/**
 * Today's date in the Iranian (Solar Hijri) and the civil (Gregorian) calendar, as year/month/day.
 */
public class CalendarTool {
    private final java.util.Date _today = new java.util.Date();

    public String getIranianDate() {
        return format(Calendar.getInstance(new ULocale("fa_IR@calendar=persian")));
    }

    public String getJulianDate() {
        return format(Calendar.getInstance(new ULocale("en_US@calendar=gregorian")));
    }

    private String format(Calendar calendar) {
        calendar.setTime(_today);
        // ICU months start at zero, hence the +1, and Locale.US keeps the digits ASCII: 5 March
        // 2024 prints as 2024/03/05.
        return String.format(Locale.US, "%04d/%02d/%02d", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }
}
