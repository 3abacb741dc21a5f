/*
 * The five periods a history view can use; HistoryService.addDate steps Day, Week, Month and Year,
 * while Custom leaves the date unchanged.
 */
package com.briratra.model.history;

public enum PeriodType {
    Day, Week, Month, Year, Custom;
}
