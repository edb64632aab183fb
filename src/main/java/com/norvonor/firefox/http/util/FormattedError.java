/*
 * Throws IllegalArgumentException whose message is String.format applied to the pattern and
 * arguments.
 */
package com.norvonor.firefox.http.util;

public class FormattedError extends Throwable {

    public static void fail(String pattern, Object... args) {
        throw new IllegalArgumentException(String.format(pattern, args));
    }
}
