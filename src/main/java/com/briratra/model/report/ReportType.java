/*
 * Sets report scope: Detailed filters records by a date in ReportHelper.getRecords, while Monthly
 * keeps all of them.
 */
package com.briratra.model.report;

public enum ReportType {
    Monthly,
    Detailed
}
