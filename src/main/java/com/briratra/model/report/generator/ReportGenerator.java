/*
 * Lays out a report sheet as an expense block, a profit block and a resulting balance, each placed
 * after the previous one. A block has a title row, a year row, a month row and a total row. These
 * are followed by one row per category with a non-zero sum, plus optional subcategory and
 * description rows. Values run right to left: the i-th of n values goes to column n - i, leaving
 * column 0 for labels. Subclasses supply the report type and may override writeSums. All cells go
 * through the shared sheetReports, which generateReport clears first.
 */
package com.briratra.model.report.generator;

import com.briratra.MofixException;
import com.briratra.R;
import com.briratra.StringHelper;
import com.briratra.model.data.IDataFile;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.categories.Category;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.data.xlsx.categories.Subcategory;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.internal.XlsxStrings;
import com.briratra.model.data.xlsx.sheet.Cell;
import com.briratra.model.data.xlsx.sheet.Merge;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingPeriod;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.model.report.ReportHelper;
import com.briratra.model.report.ReportSettings;
import com.briratra.model.report.ReportSheet;
import com.briratra.model.report.ReportType;
import com.briratra.model.report.ResultingBalanceWriter;
import com.briratra.model.utils.MonthPresenter;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public abstract class ReportGenerator {

	private XlsxStrings strings;
	protected ReportSheet sheetReports;
	protected IDataFile dataFile;
	protected ReportHelper helper;
	/**
	 * Style of cell A1 on the profit sheet, else on the expense sheet; null when neither can be
	 * read.
	 */
	protected String boldStyle;

	public ReportGenerator(IDataFile briraTraFile, String sheetName) {
		this.strings = briraTraFile.getStrings();
		this.sheetReports = briraTraFile.getSheetReports(sheetName);
		this.dataFile = briraTraFile;
		helper = new ReportHelper();
		boldStyle = getBoldStyle(briraTraFile);
	}

	private Cell createCell(String value) {
		return helper.createCell(value, strings);
	}

	/**
	 * A NullPointerException anywhere along the chain is taken to mean that the sheet or cell is
	 * absent, and the next sheet is tried.
	 */
	private String getBoldStyle(IDataFile briraTraFile) {
		try {
			return briraTraFile.getSheetProfit().getSheet().getCell(0, 0).getStyle();
		} catch (NullPointerException exc0) {
			try {
				return briraTraFile.getSheetExpense().getSheet().getCell(0, 0).getStyle();
			} catch (NullPointerException exc1) {
				return null;
			}
		}
	}

	protected Cell createBoldCell(String value) {
		return helper.createCellWithStyle(value, boldStyle, strings);
	}

	public void generateReport(ReportSettings reportSettings, Calendar toMonth) throws XlsxException, IOException,
			MofixException {

		boolean showSubcategories = reportSettings == ReportSettings.ShowSubcategories;
		sheetReports.clear();
		int row = 0;

		// Each block returns the row after its last written row; adding 2 leaves two empty rows.
		// For example, an expense block on rows 0..9 returns 10, and the profit block starts at
		// 12.
		int newRow = generateSubReport(row, FlowType.Expense, showSubcategories, toMonth) + 2;
		newRow = generateSubReport(newRow, FlowType.Profit, showSubcategories, toMonth) + 2;
		generateResultingBalance(newRow, toMonth);
	}

	protected void generateResultingBalance(int newRow, Calendar toMonth)
			throws MofixException, XlsxException {

		ResultingBalanceWriter rbWriter = new ResultingBalanceWriter(dataFile, sheetReports, helper, boldStyle);
		rbWriter.generateResultingBalance(newRow, getReportType(), toMonth);
	}

	protected int generateSubReport(int startRow, FlowType flowType, boolean showSubcategories, Calendar toMonth)
			throws XlsxException, IOException, MofixException {

		List<AccountingRecord> records = getRecords(flowType, toMonth);
		// Title at startRow, years at startRow + 1, month names at startRow + 2, totals from
		// startRow + 3.
		setTitle(flowType, startRow);
		int row = startRow + 1;
		writeMonths(records, row);
		row += 2;
		row = writeSums(records, flowType, showSubcategories, row);
		return row;
	}

	protected List<AccountingRecord> getRecords(FlowType flowType, Calendar toMonth) {
		return helper.getRecords(dataFile, flowType, getReportType(), toMonth);
	}

	protected abstract ReportType getReportType();

	/**
	 * Returns true as soon as any sum is numerically non-zero, since compareTo ignores scale; an
	 * empty list gives false.
	 */
	protected boolean needToWrite(List<BigDecimal> sums) {

		for (BigDecimal sum : sums) {
			if (sum.compareTo(BigDecimal.ZERO) != 0) {
				return true;
			}
		}
		return false;
	}

	protected void setTitle(FlowType flowType, int row) {

		Cell cell = flowType == FlowType.Expense ? createBoldCell(StringHelper
				.getString(R.string.new_templ_types_expense)) : createBoldCell(StringHelper
				.getString(R.string.new_templ_types_profit));
		sheetReports.setCellWithCheck(cell, row, 0);
	}

	protected int writeCategoryDetails(CategoryBase category, List<AccountingRecord> records,
			boolean isSubcategory, int row) {

		List<String> descriptions = helper.getDescriptions(category, records, !isSubcategory);
		for (String description : descriptions) {
			Cell cell = createCell("--  " + description);
			sheetReports.setCellWithCheck(cell, row, 0);
			List<BigDecimal> sums = helper.getSumByDescriptions(category, description, records,
					!isSubcategory);

			// shift is the sum's index, so the values line up with the month columns; zero sums
			// leave their cell empty.
			int shift = 0;
			for (BigDecimal sum : sums) {
				if (!sum.equals(BigDecimal.ZERO)) {
					Cell sumCell = new Cell();
					sumCell.setValue(sum.toPlainString());
					sheetReports.setCellWithCheck(sumCell, row, sums.size() - shift);
				}
				shift++;
			}
			row++;
		}
		return row;
	}

	/**
	 * @param row
	 *            from 0 to ...
	 */
	protected int writeCategorySum(Category category, List<AccountingRecord> records,
			boolean showSubcategories, int row) {

		// Names and values are bold in the detailed report and whenever subcategories are shown.
		boolean boldName = getReportType() == ReportType.Detailed || showSubcategories;
		int currentRow = writeCategorySumInternal(category, records, boldName, boldName,
				showSubcategories, row);
		if(!showSubcategories) {
			return currentRow;
		}

		// Subcategory rows follow the category row and its details, and are still written when the
		// category row itself was skipped.
		for (Subcategory subcategory : category.getSubcategories()) {
			currentRow = writeSubcategorySum(subcategory, records, currentRow);
		}
		return currentRow;
	}

	/**
	 * @return true if row was not skipped
	 */
	protected boolean writeCategorySum(CategoryBase category, List<AccountingRecord> records,
			boolean boldName, boolean boldValues, int row) {

		List<BigDecimal> sums = helper.getSumsForMonths(category, records);

		boolean writeAnyValue = needToWrite(sums);
		if (!writeAnyValue) {
			return false;
		}

		String prefix = "";
		// Any CategoryBase that is not a Category, such as a Subcategory, gets a "- " prefix.
		if (!(category instanceof Category)) {
			prefix = "- ";
		}

		String name = prefix + category.getName();
		Cell nameCell = boldName ? createBoldCell(name) : createCell(name);
		sheetReports.setCellWithCheck(nameCell, row, 0);

		// For example, with three sums, sums[0] goes to column 3 and sums[2] to column 1.
		for (int i = 0; i < sums.size(); i++) {
			BigDecimal sum = sums.get(i);

			if (!sum.equals(BigDecimal.ZERO)) {
				Cell sumCell = new Cell();
				sumCell.setValue(sum.toPlainString());
				if (boldValues) {
					sumCell.setStyle(boldStyle);
				}
				sheetReports.setCellWithCheck(sumCell, row, sums.size() - i);
			}
		}
		return true;
	}

	protected int writeCategorySumInternal(CategoryBase category,
			List<AccountingRecord> records, boolean boldName, boolean boldValues, boolean showSubcategories,
			int row) {

		int currentRow = row;
		boolean categoryWritten = writeCategorySum(category, records, boldName, boldValues,
				currentRow);

		if (categoryWritten) {
			currentRow++;
			// Description rows are written only for the detailed report; showSubcategories is
			// passed on as the isSubcategory flag.
			if (getReportType() == ReportType.Detailed) {
				currentRow = writeCategoryDetails(category, records, showSubcategories,
						currentRow);
			}
		}
		return currentRow;
	}

	/**
	 * @param startRow
	 *            row for the years; month names go to the next row
	 */
	protected void writeMonths(List<AccountingRecord> records, int startRow) {

		List<Calendar> months = helper.getMonths(records);

		Cell yearCell;
		Cell monthCell;
		String lastYear = "";

		// Indices bounding the current run of months that share lastYear; -1 before the first
		// month.
		int firstIndex = -1;
		int lastIndex = -1;

		SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());

		for (int i = 0; i < months.size(); i++) {
			Calendar month = months.get(i);

			String year = yearFormat.format(month.getTime());
			yearCell = createCell(year);
			// Every month writes its year; runs of equal years are then merged into one cell.
			sheetReports.setCellWithCheck(yearCell, startRow, months.size() - i);

			if (!yearCell.getValue().equals(lastYear)) {
				// new year in the list
				int diff = lastIndex - firstIndex;
				// This closes the previous run. For example, with n = 3 and the first two months
				// sharing a year, at i = 2 the run 0..1 merges columns 2 to 3 of the year row.
				if (diff > 0) {
					// we want to merge years with the same value
					Merge merge = new Merge(startRow, months.size() - lastIndex,
							startRow, months.size() - firstIndex);
					sheetReports.merges.add(merge);
				}

				lastYear = yearCell.getValue();
				firstIndex = i;
			}

			String monthName = MonthPresenter.getMonth(month);
			monthCell = createBoldCell(monthName);
			sheetReports.setCellWithCheck(monthCell, startRow + 1, months.size() - i);

			lastIndex = i;
		}

		// The last run is never closed inside the loop, so it is merged here; a one-month run has
		// diff 0 and gets no merge.
		int diff = lastIndex - firstIndex;
		if (diff > 0) {
			// we want to merge year with the same value
			Merge merge = new Merge(startRow, months.size() - lastIndex, startRow,
					months.size() - firstIndex);
			sheetReports.merges.add(merge);
		}
	}

	protected int writeSubcategorySum(Subcategory subcategory, List<AccountingRecord> records, int row) {
		// Subcategory rows use plain names and values, and in the detailed report get description
		// rows in subcategory mode.
		return writeCategorySumInternal(subcategory, records, false, false, true, row);
	}

	protected int writeSums(List<AccountingRecord> records, FlowType flowType, boolean showSubcategories,
			int row) throws MofixException {

		writeTotalSums(records, row);
		row++;

		List<Category> categories = flowType == FlowType.Expense ? dataFile.getExpenseCats(
				AccountingPeriod.No, 1) : dataFile.getProfitCats(AccountingPeriod.No, 1);

		// Categories are written in the order the data file returns them, each advancing row only
		// when something was written.
		for (Category category : categories) {
			row = writeCategorySum(category, records, showSubcategories, row);
		}
		return row;
	}

	protected void writeTotalSums(List<AccountingRecord> records, int row) {

		Cell totalCell = createBoldCell(StringHelper.getString(R.string.reports_total));
		sheetReports.setCellWithCheck(totalCell, row, 0);

		// Totals use the same right-to-left columns as the month headers; zero totals leave their
		// cell empty.
		List<BigDecimal> sums = helper.getTotalSumsByMonths(records);
		int j = 0;
		for (BigDecimal sum : sums) {
			if (!sum.equals(BigDecimal.ZERO)) {
				Cell cell = new Cell();
				cell.setValue(sum.toPlainString());
				sheetReports.setCellWithCheck(cell, row, sums.size() - j);
			}
			j++;
		}
	}

}
