/*
 * Formats amounts for messages and tests strings for emptiness.
 */
package cn.uc.gamesdk.core.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class AmountFormatter {

    /** The yuan amount to two decimals at most, without trailing zeros: 10.0f gives "10", 0.5f "0.5". */
    public static String format(float amount) {
        // String.valueOf gives the float's shortest decimal: 1.005f, stored as 1.00499999…, reads
        // "1.005" and rounds half up to "1.01". toPlainString keeps stripped 10.00 as "10", not
        // "1E+1".
        return new BigDecimal(String.valueOf(amount)).setScale(2, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
