/*
 * Ordered log severities, each with a numeric rank and a one-letter tag for log lines.
 */
package com.briratra.model.utils;

public enum LogLevel {
    Trace(0),
    Debug(1),
    Information(2),
    Warning(3),
    Error(4),
    Critical(5),
    None(6);

    private final int value;

    LogLevel(int value) {

        this.value = value;
    }

    /**
     * True when this level ranks at or above forLevel; for example Error(4).needLog(Warning) is
     * true and Debug.needLog(Warning) is false.
     */
    public boolean needLog(LogLevel forLevel) {
        return this.value >= forLevel.value;
    }

    public String shortName() {
        switch (this) {
            case Trace:
                return "T";
            case Debug:
                return "D";
            case Information:
                return "I";
            case Warning:
                return "W";
            case Error:
                return "E";
            case Critical:
                return "C";
            // Only None reaches here and gets no tag.
            default:
                return "";
        }
    }
}
