/*
 * Turns dates into display texts using the device's default locale. The countdown and the same-day
 * check also use the device clock and time zone.
 */
package nl.alvinor.socie.helper;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import nl.alvinor.socie.R;

/** Date texts for the screens. */
public class DateHelper {
    /** E.g. "3 days left", "5 hours left" or "12 minutes left" until the date. */
    public static String getTimeRemaining(Context context, Date date) {
        // A date in the past clamps to 0 minutes, and division rounds down. For example, 1500
        // minutes gives 1 day, 90 minutes gives 1 hour, and 59 minutes stays in minutes.
        long minutes = Math.max(0, (date.getTime() - System.currentTimeMillis()) / 60000);
        // hours is the total number of hours, not what is left over after days, which is correct
        // here because hours is only used when days is 0.
        int days = (int) (minutes / 1440), hours = (int) (minutes / 60);
        if (days > 0) {
            return context.getResources().getQuantityString(R.plurals.helper_days_left, days, days);
        } else if (hours > 0) {
            return context.getResources().getQuantityString(R.plurals.helper_hours_left, hours, hours);
        }
        return context.getResources().getQuantityString(R.plurals.helper_minutes_left, (int) minutes, (int) minutes);
    }

    public static boolean onSameDay(Date first, Date second) {
        // Both calendars use the default time zone, so two instants count as the same day when
        // year and day of year agree locally.
        Calendar a = Calendar.getInstance(), b = Calendar.getInstance();
        a.setTime(first);
        b.setTime(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** E.g. "thursday 17 december 2026". */
    public static String getDateNoTime(Context context, Date date) {
        // Lowercased in the default locale, so an English "Thursday" becomes "thursday".
        return format("EEEE d MMMM yyyy", date).toLowerCase(Locale.getDefault());
    }

    /** E.g. "14:05". */
    public static String getTimeOfDate(Date date) {
        return format("HH:mm", date);
    }

    /** E.g. "17 december 2026 14:05". */
    public static String getSimpleDateFormat(Context context, Date date) {
        return format("d MMMM yyyy HH:mm", date).toLowerCase(Locale.getDefault());
    }

    private static String format(String pattern, Date date) {
        // A new formatter is made on each call, because SimpleDateFormat keeps mutable state and
        // cannot be shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
