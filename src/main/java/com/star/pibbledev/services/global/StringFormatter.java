package com.star.pibbledev.services.global;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number formatting with DecimalFormat patterns such as "#,###.##". Grouping is always ',' and
 * the decimal point '.', whatever the device locale, because callers join and re-parse these
 * strings with a literal ".". The plain methods round half-even (DecimalFormat's default); the
 * *Down methods cut the extra digits off.
 */
public class StringFormatter {

    private static DecimalFormat getFormat(String pattern, RoundingMode roundingMode) {
        DecimalFormat format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(roundingMode);
        return format;
    }

    public static String formatBigDecimal(BigDecimal value, String pattern) {
        return getFormat(pattern, RoundingMode.HALF_EVEN).format(value);
    }

    public static String formatBigDecimalDown(BigDecimal value, String pattern) {
        return getFormat(pattern, RoundingMode.DOWN).format(value);
    }

    public static String formatDouble(double value, String pattern) {
        return getFormat(pattern, RoundingMode.HALF_EVEN).format(value);
    }

    public static String formatDoubleDown(double value, String pattern) {
        // A double holds about 15 significant decimal digits; rounding to them first drops
        // binary noise, so 0.29 * 100 (28.999999999999996) is cut as 29 and not as 28.99.
        BigDecimal decimal = BigDecimal.valueOf(value).round(new MathContext(15, RoundingMode.HALF_EVEN));
        return getFormat(pattern, RoundingMode.DOWN).format(decimal);
    }

    /**
     * Returns the text as it reads after encoding to and decoding from UTF-8 (characters that
     * UTF-8 cannot carry, such as unpaired surrogates, become '?'); null becomes "". Multipart
     * form fields are written as UTF-8 by VolleyMultipartRequest.
     */
    public static String convertStringToUTF8(String text) {
        if (text == null) return "";
        return new String(text.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
    }
}
