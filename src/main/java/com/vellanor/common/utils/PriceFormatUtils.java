/*
 * Formats prices as text with two decimals and a dot separator.
 */
package com.vellanor.common.utils;

import java.util.Locale;

/**
 * Prices with two decimals.
 */
public class PriceFormatUtils {

    public static String format(double price) {
        // For example, 3.456 gives "3.46" and 5 gives "5.00".
        return String.format(Locale.US, "%.2f", price);
    }

    public static String format(String price) {
        return format(Double.parseDouble(price));
    }
}
