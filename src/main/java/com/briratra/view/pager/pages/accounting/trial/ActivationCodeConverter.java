/*
 * Parses activation-code text as a base-20 number, returning -1 when the text is not one.
 */
package com.briratra.view.pager.pages.accounting.trial;

public class ActivationCodeConverter {
    public static long convert(String stringCode) {
        try {
            return Long.parseLong(stringCode, 20);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
