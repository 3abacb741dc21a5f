/*
 * Abstract source of the five period labels, which subclasses provide. getPeriods lists them in a
 * fixed order (Day, Week, Month, Year, Custom), and getPeriodIndex reports a period type's
 * position in that list. For example, Month gives 2 when all labels differ.
 */
package com.briratra.model.history;

import java.util.ArrayList;
import java.util.List;

public abstract class PeriodStringsProvider {

    public abstract String getCustomString();

    public abstract String getDayString();

    public abstract String getMonthString();

    public abstract String getWeekString();

    public abstract String getYearString();

    /**
     * Returns the first position whose label matches, so duplicate labels resolve to the earliest
     * one; no match gives 0.
     */
    private int getIndex(String period) {
        List<String> periods = getPeriods();
        for (int i = 0; i < periods.size(); i++) {
            if (periods.get(i).equals(period)) {
                return i;
            }
        }
        return 0;
    }

    public int getPeriodIndex(PeriodType periodType) {
        switch (periodType) {
            case Day:
                return getIndex(getDayString());
            case Week:
                return getIndex(getWeekString());
            case Month:
                return getIndex(getMonthString());
            case Year:
                return getIndex(getYearString());
            case Custom:
                return getIndex(getCustomString());
        }
        return 0;
    }

    /**
     * Builds a new list on each call by asking the subclass for every label.
     */
    public List<String> getPeriods() {
        List<String> list = new ArrayList<>();
        list.add(getDayString());
        list.add(getWeekString());
        list.add(getMonthString());
        list.add(getYearString());
        list.add(getCustomString());
        return list;
    }

}
