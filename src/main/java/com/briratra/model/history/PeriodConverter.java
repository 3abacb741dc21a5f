/*
 * Translates between PeriodType values and the labels supplied by a PeriodStringsProvider, in both
 * directions. Text is matched by exact comparison with each provider label.
 */
package com.briratra.model.history;

public class PeriodConverter {

    private PeriodStringsProvider stringsProvider;

    public PeriodConverter(PeriodStringsProvider stringsProvider) {
        this.stringsProvider = stringsProvider;
    }

    /**
     * Labels are tested in the order Day, Week, Month, Year, Custom, and the first equal one wins.
     * An unrecognized label returns null, and a null argument throws when equals is called on it.
     */
    public PeriodType convert(String period) {
        if (period.equals(stringsProvider.getDayString())) {
            return PeriodType.Day;
        }
        if (period.equals(stringsProvider.getWeekString())) {
            return PeriodType.Week;
        }
        if (period.equals(stringsProvider.getMonthString())) {
            return PeriodType.Month;
        }
        if (period.equals(stringsProvider.getYearString())) {
            return PeriodType.Year;
        }
        if (period.equals(stringsProvider.getCustomString())) {
            return PeriodType.Custom;
        }
        return null;
    }

    /**
     * Each enum value maps to its label; the trailing Day label is returned only if the switch
     * matches no case.
     */
    public String convert(PeriodType period) {
        switch (period) {
            case Day:
                return stringsProvider.getDayString();
            case Week:
                return stringsProvider.getWeekString();
            case Month:
                return stringsProvider.getMonthString();
            case Year:
                return stringsProvider.getYearString();
            case Custom:
                return stringsProvider.getCustomString();
        }
        return stringsProvider.getDayString();
    }

}
