/*
 * Produces the detailed report, which changes the base layout only for expenses without
 * subcategories. Each top-level expense category with a non-zero sum gets one bold name and one
 * bold sum, in columns 0 and 1. generateReport resets the per-run state and runs the base
 * generation. When a diagram is requested, it then builds a chart from the cached names and values
 * and the row range they occupy. In diagram mode the description rows are skipped, so that range
 * holds only category rows.
 */
package com.briratra.model.report.generator;

import com.briratra.MofixException;
import com.briratra.model.data.IDataFile;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.categories.Category;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.Cell;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingPeriod;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.model.report.ReportSettings;
import com.briratra.model.report.ReportType;
import com.briratra.model.report.diagram.chart.ChartValues;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DetailedReportGenerator extends ReportGenerator {

	// 0-based index
	private int categoriesColumn;
	private int valuesColumn;
	/**
	 * First and last rows of the expense category block, set by writeSumsForExpense; -1 until it
	 * runs.
	 */
	private int rowStart;
	private int rowEnd;
	/**
	 * Category names and plain-string sums, in the order their rows were written; both lists feed
	 * the chart.
	 */
	private List<String> namesCache;
	private List<String> valuesCache;
	private boolean needToCreateDiagram = false;

	public DetailedReportGenerator(IDataFile briraTraFile, String sheetName) {
		super(briraTraFile, sheetName);
	}

	/**
	 * The flag is set in generateReport, so this only builds a chart when the settings asked for
	 * one.
	 */
	private void createDiagramIfNeeded() {
		if (!needToCreateDiagram) {
			return;
		}
		ChartValues categories = new ChartValues(categoriesColumn, rowStart, rowEnd, namesCache);
		ChartValues values = new ChartValues(valuesColumn, rowStart, rowEnd, valuesCache);
		sheetReports.createDiagram(categories, values);
	}

	private void initDataBeforeGeneration() {
		categoriesColumn = 0;
		valuesColumn = 1;
		rowStart = -1;
		rowEnd = -1;
		namesCache = new ArrayList<String>();
		valuesCache = new ArrayList<String>();
		// Clears the sheet so that rows cached by an earlier run cannot mix with this one.
		sheetReports.clear();
	}

	private boolean writeCategorySumAndSaveCache(Category category, List<AccountingRecord> records, int row) {

		List<BigDecimal> sums = helper.getSumsForMonths(category, records);

		boolean writeAnyValue = needToWrite(sums);
		if (!writeAnyValue) {
			return false;
		}

		namesCache.add(category.getName());

		Cell nameCell = createBoldCell(category.getName());
		sheetReports.setCellWithCheck(nameCell, row, categoriesColumn);

		// The value goes into the single valuesColumn, so exactly one sum is expected; any other
		// count aborts generation.
		if (sums.size() != 1) {
			throw new RuntimeException("DetailedReportGenerator.writeCategorySumAndSaveCache() - too mach sums: "
					+ sums.size());
		}

		BigDecimal value = sums.get(0);

		valuesCache.add(value.toPlainString());

		Cell valueCell = new Cell();
		valueCell.setValue(value.toPlainString());
		valueCell.setStyle(boldStyle);
		sheetReports.setCellWithCheck(valueCell, row, valuesColumn);

		return true;
	}

	@Override
	public void generateReport(ReportSettings settings, Calendar month) throws XlsxException, MofixException,
			IOException {

		initDataBeforeGeneration();

		// Must be set before super.generateReport, because the expense writers read it while
		// writing rows.
		needToCreateDiagram = settings == ReportSettings.GenerateDiagram;

		super.generateReport(settings, month);

		createDiagramIfNeeded();
	}

	@Override
	protected ReportType getReportType() {
		return ReportType.Detailed;
	}

	protected int writeCategorySumForExpense(Category category, List<AccountingRecord> records, int row) {
		return writeCategorySumForExpenseInternal(category, records, row);
	}

	protected int writeCategorySumForExpenseInternal(Category category, List<AccountingRecord> records, int row) {

		int currentRow = row;
		boolean categoryWritten = writeCategorySumAndSaveCache(category, records, currentRow);

		if (categoryWritten) {
			currentRow++;
			// Description rows are left out in diagram mode so that rows rowStart..rowEnd hold
			// only category sums.
			if (!needToCreateDiagram) {
				currentRow = writeCategoryDetails(category, records, false, currentRow);
			}
		}
		return currentRow;
	}

	@Override
	protected int writeSums(List<AccountingRecord> records, FlowType flowType, boolean showSubcategories, int row)
			throws MofixException {

		int result;
		// Only expenses without subcategories take the single-column cached path; profits and
		// subcategory layouts use the base writer.
		if (flowType == FlowType.Expense && !showSubcategories) {
			result = writeSumsForExpense(records, row);
		} else {
			result = super.writeSums(records, flowType, showSubcategories, row);
		}
		return result;
	}

	protected int writeSumsForExpense(List<AccountingRecord> records, int row) throws MofixException {

		writeTotalSums(records, row);
		row++;

		List<Category> categories = dataFile.getExpenseCats(AccountingPeriod.No, 1);

		rowStart = row;
		for (Category category : categories) {
			row = writeCategorySumForExpense(category, records, row);
		}
		// For example, with totals at row 3, categories start at row 4; three written categories
		// leave row at 7, so rowEnd is 6. If no category is written, rowEnd is rowStart - 1.
		rowEnd = row - 1;

		return row;
	}
}
