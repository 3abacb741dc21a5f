/*
 * Picks the generator by report type: detailed for ReportType.Detailed, and monthly for any other
 * value, including null.
 */
package com.briratra.model.report.generator;

import com.briratra.model.data.IDataFile;
import com.briratra.model.report.ReportType;

public class ReportGeneratorFactory {

	public static ReportGenerator createGenerator(IDataFile briraTraFile, String sheetName,
			ReportType reportType) {
		return reportType == ReportType.Detailed ? new DetailedReportGenerator(briraTraFile,
				sheetName) : new MonthlyReportGenerator(briraTraFile, sheetName);
	}
}
