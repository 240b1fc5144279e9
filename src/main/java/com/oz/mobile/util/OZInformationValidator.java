package com.oz.mobile.util;

import java.util.regex.Pattern;

public class OZInformationValidator {
    private static final String TAG = "OZInformationValidator";

    /**
     * Returns false for null or empty input and if matching throws.
     */
    public static boolean isEmailAddressValid(String emailAddress) {
        if (null == emailAddress || emailAddress.length() <= 0) {
            return false;
        }

        try {
            Pattern emailPattern = Pattern.compile(".+@.+\\.[a-zA-Z]+");
            return emailPattern.matcher(emailAddress).matches();
        } catch (Exception ex) {
            ex.getMessage();
        }

        return false;
    }

    public static boolean isPasswordValid(String password) {
        if (null != password) {
            try {
                // Seven characters or more passes, so "abcdefg" is valid and "abcdef" is not.
                return password.length() >= 7;
            } catch (Exception ex) {
                ex.getMessage();
            }
        }
        return false;
    }
}
