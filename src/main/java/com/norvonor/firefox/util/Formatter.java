package com.norvonor.firefox.util;

import android.util.Base64;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/** Texts for amounts, times and user input. Amounts stay plain decimals (no grouping). */
public class Formatter {

    private static final Pattern chinese = Pattern.compile("[\u4e00-\u9fa5]");

    /** A plain decimal without trailing zeros: "1.50000000" gives "1.5", "2.00" gives "2". */
    public static String formatAmount(String plainDecimal) {
        try {
            BigDecimal value = new BigDecimal(plainDecimal).stripTrailingZeros();
            return value.signum() == 0 ? "0" : value.toPlainString();
        } catch (Exception e) {
            return plainDecimal;
        }
    }

    public static String formatNumber(String plainDecimal) {
        return formatAmount(plainDecimal);
    }

    public static String formatDecimal(String plainDecimal) {
        return formatAmount(plainDecimal);
    }

    /** Leading zeros dropped, never "": "007" gives "7", "000" gives "0". */
    public static String normalizeNumber(String digits) {
        String s = digits.replaceFirst("^0+", "");
        return s.isEmpty() ? "0" : s;
    }

    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    public static String formatDateTime(long millis) {
        return formatTime(millis);
    }

    public static boolean containsChinese(String text) {
        return text != null && chinese.matcher(text).find();
    }

    /** The number if it is valid for the country calling code, else null. */
    public static Phonenumber.PhoneNumber parsePhoneNumber(int countryCode, String phone) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber number = util.parse(phone, util.getRegionCodeForCountryCode(countryCode));
            return util.isValidNumber(number) ? number : null;
        } catch (NumberParseException e) {
            return null;
        }
    }

    /** The bank code in an order's bank card comes Base64-encoded. */
    public static String decrypt(String encoded) {
        return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
