/*
 * Checks input formats with regular expressions, plus a date test and a checksum for resident ID
 * numbers; every check returns false on null.
 */
package com.veltarel.sdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class FormatValidator {

    /**
     * One weight for each of the first 17 ID digits; ID_CHECK_CODES gives the expected last
     * character for each weighted sum modulo 11.
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    /** An 11-digit mainland mobile number. */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    public static boolean isPhoneValid(String phone) {
        return isPhoneNumber(phone);
    }

    /** An 18-character resident ID: a real date of birth and the right check digit. */
    public static boolean isIdCardNumber(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        try {
            // Index 6 to 13 is the birth date, and strict parsing rejects impossible ones such as
            // a thirteenth month or a 30 February.
            format.parse(id.substring(6, 14));
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // For example, 17 zero digits give sum 0, so the last character must be '1'; a lowercase x
        // is accepted through toUpperCase.
        return Character.toUpperCase(id.charAt(17)) == ID_CHECK_CODES.charAt(sum % 11);
    }

    public static boolean isAccountValid(String account) {
        // Letters and digits only, at least one, with no length limit.
        return account != null && account.matches("[A-Za-z0-9]+");
    }

    public static boolean isPasswordValid(String password) {
        return password != null && password.matches("[A-Za-z0-9]+");
    }
}
