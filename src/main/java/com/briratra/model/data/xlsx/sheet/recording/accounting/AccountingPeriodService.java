/*
 * Computes the first and last day of the current accounting period as FlowDateConverter
 * flow-format numbers rounded to long. getPeriodBegin and getPeriodEnd dispatch on the period: No
 * gives 0, Day gives today for both ends, Week gives the bounds of the week under the locale's
 * first day of the week, and any other value gives the calendar month shifted to the billing day.
 * Each helper starts from a fresh Calendar.getInstance(), so every result is relative to the
 * moment of the call.
 */
package com.briratra.model.data.xlsx.sheet.recording.accounting;

import com.briratra.model.data.xlsx.sheet.recording.accounting.flow.FlowDateConverter;

import java.util.Calendar;

public class AccountingPeriodService {

    private long getCurrentDate() {
        return Math.round(FlowDateConverter.toFlowFormat(Calendar.getInstance()));
    }

    /**
     * DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). When today's number is below the locale's
     * first day, the week started in the previous numbering cycle, so a different branch is used.
     */
    private long getCurrentWeekBegin() {
        Calendar currentDate = Calendar.getInstance();
        int currentDay = currentDate.get(Calendar.DAY_OF_WEEK);
        int firstDayOfWeek = currentDate.getFirstDayOfWeek();
        if (currentDay < firstDayOfWeek)
            return getWeekBeginBeforeFirstDay(currentDate);
        else
            return getWeekBeginAfterFirstDay(currentDate);
    }

    private long getCurrentWeekEnd() {
        Calendar currentDate = Calendar.getInstance();
        int currentDay = currentDate.get(Calendar.DAY_OF_WEEK);
        int firstDayOfWeek = currentDate.getFirstDayOfWeek();
        if (currentDay < firstDayOfWeek)
            return getWeekEndBeforeFirstDay(currentDate);
        else
            return getWeekEndAfterFirstDay(currentDate);
    }

    private long getMonthBegin(int billingDay) {
        return shiftMonthToBillingDay(getMonthBegin(), billingDay);
    }

    private Calendar getMonthBegin() {
        Calendar cal = Calendar.getInstance();
        int startDayOfMonth = cal.getActualMinimum(Calendar.DAY_OF_MONTH);
        cal.set(Calendar.DAY_OF_MONTH, startDayOfMonth);
        return cal;
    }

    private long getMonthEnd(int billingDay) {
        return shiftMonthToBillingDay(getMonthEnd(), billingDay);
    }

    private Calendar getMonthEnd() {
        Calendar cal = Calendar.getInstance();
        int endDayOfMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        cal.set(Calendar.DAY_OF_MONTH, endDayOfMonth);
        return cal;
    }

    private long getWeekBeginAfterFirstDay(Calendar currentDate) {
        Calendar c = Calendar.getInstance();
        int day = currentDate.get(Calendar.DAY_OF_WEEK);
        int firstDayOfWeek = currentDate.getFirstDayOfWeek();
        // Moves back to the first day of the week. For example, Wednesday (4) with Monday (2)
        // first moves back 2 days to Monday.
        c.add(Calendar.DAY_OF_MONTH, -(day - firstDayOfWeek));
        return Math.round(FlowDateConverter.toFlowFormat(c));
    }

    /**
     * For example, on Sunday (1) with Monday (2) first, the after-first branch gives tomorrow's
     * Monday. Subtracting the week length, 7 in the Gregorian calendar, from that flow value gives
     * the previous Monday.
     */
    private long getWeekBeginBeforeFirstDay(Calendar currentDate) {
        long startDate = getWeekBeginAfterFirstDay(currentDate);
        int amountDaysOfWeek = currentDate.getActualMaximum(Calendar.DAY_OF_WEEK);
        return startDate - amountDaysOfWeek;
    }

    private long getWeekEndAfterFirstDay(Calendar currentDate) {
        Calendar c = Calendar.getInstance();
        int amountDaysOfWeek = currentDate.getActualMaximum(Calendar.DAY_OF_WEEK);
        int currentDay = currentDate.get(Calendar.DAY_OF_WEEK);
        int firstDayOfWeek = currentDate.getFirstDayOfWeek();
        // For example, Wednesday (4) with Monday (2) first gives 7 - 4 + 2 - 1 = 4 days forward,
        // to Sunday.
        c.add(Calendar.DAY_OF_MONTH, amountDaysOfWeek - currentDay + firstDayOfWeek - 1);
        return Math.round(FlowDateConverter.toFlowFormat(c));
    }

    private long getWeekEndBeforeFirstDay(Calendar currentDate) {
        long endDate = getWeekEndAfterFirstDay(currentDate);
        int amountDaysOfWeek = currentDate.getActualMaximum(Calendar.DAY_OF_WEEK);
        return endDate - amountDaysOfWeek;
    }

    /**
     * Billing day 1 keeps the plain calendar month. Otherwise both bounds move billingDay - 1 days
     * forward, and one month back when today is before the billing day. For example, with billing
     * day 10 on 5 March, the begin goes 1 Mar, 10 Mar, 10 Feb, and the end goes 31 Mar, 9 Apr, 9
     * Mar. On 15 March the period is 10 Mar to 9 Apr.
     */
    private long shiftMonthToBillingDay(Calendar cal, int billingDay) {
        int currentDate = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        if (billingDay != 1) {
            cal.add(Calendar.DAY_OF_MONTH, billingDay - 1);
            if (currentDate < billingDay)
                cal.add(Calendar.MONTH, -1);
        }
        return toFlowFormat(cal);
    }

    private long toFlowFormat(Calendar cal) {
        return Math.round(FlowDateConverter.toFlowFormat(cal));
    }

    /**
     * Compared with ==, so a null period also falls through to the month branch. billingDay is
     * used only there.
     */
    public long getPeriodBegin(AccountingPeriod accountingPeriod, int billingDay) {
        if (accountingPeriod == AccountingPeriod.No) {
            return 0;
        } else if (accountingPeriod == AccountingPeriod.Day) {
            return getCurrentDate();
        } else if (accountingPeriod == AccountingPeriod.Week) {
            return getCurrentWeekBegin();
        } else {
            return getMonthBegin(billingDay);
        }
    }

    public long getPeriodEnd(AccountingPeriod accountingPeriod, int billingDay) {
        if (accountingPeriod == AccountingPeriod.No) {
            return 0;
        } else if (accountingPeriod == AccountingPeriod.Day) {
            return getCurrentDate();
        } else if (accountingPeriod == AccountingPeriod.Week) {
            return getCurrentWeekEnd();
        } else {
            return getMonthEnd(billingDay);
        }
    }
}
