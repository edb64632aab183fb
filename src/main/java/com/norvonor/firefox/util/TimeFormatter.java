package com.norvonor.firefox.util;

import java.util.Locale;

/** Time left until a deadline (milliseconds since the epoch). */
public class TimeFormatter {

    /** "mm:ss" (or "h:mm:ss"), null once the deadline has passed. */
    public static String formatCountdown(long deadlineMillis) {
        long s = (deadlineMillis - System.currentTimeMillis()) / 1000;
        if (s <= 0) {
            return null;
        }
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /** Whole seconds left, "" once the deadline has passed. */
    public static String formatRemaining(long deadlineMillis) {
        long s = (deadlineMillis - System.currentTimeMillis()) / 1000;
        return s <= 0 ? "" : String.valueOf(s);
    }
}
