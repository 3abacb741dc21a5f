/*
 * Kinds of marked SMS range: fixed text, or a sum, place or balance value.
 */
package com.briratra.view.sms.template;

public enum SmsPartType {
    Fix,
    Sum,
    Place,
    Balance
}
