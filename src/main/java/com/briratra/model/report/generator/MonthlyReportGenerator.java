/*
 * Runs the base report as the monthly type, so no description rows are written and category names
 * are bold only when subcategories are shown.
 */
package com.briratra.model.report.generator;

import com.briratra.model.data.IDataFile;
import com.briratra.model.report.ReportType;

public class MonthlyReportGenerator extends ReportGenerator {

	public MonthlyReportGenerator(IDataFile excelFile, String sheetName) {
		super(excelFile, sheetName);
	}

	@Override
	protected ReportType getReportType() {
		return ReportType.Monthly;
	}
}
