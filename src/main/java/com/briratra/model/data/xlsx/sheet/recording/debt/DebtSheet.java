/*
 * Reads and writes debt rows, adding type, subject and payment-date columns to the common record
 * columns. A new debt is inserted at row 1 by shifting every existing record down one row. Each
 * new debt or repayment also posts a matching expense or profit entry through the data file, under
 * a shared debt category. A repayment either marks the debt Paid with today's payment date or
 * lowers its remaining sum in place. Types are stored as resource strings and parsed back
 * case-insensitively, with unknown text read as Paid.
 */
package com.briratra.model.data.xlsx.sheet.recording.debt;

import com.briratra.MofixException;
import com.briratra.R;
import com.briratra.StringHelper;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.categories.Category;
import com.briratra.model.data.xlsx.sheet.Cell;
import com.briratra.model.data.xlsx.sheet.XlsxSheet;
import com.briratra.model.data.xlsx.sheet.recording.RecordSheet;
import com.briratra.model.utils.NumberPresenter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class DebtSheet extends RecordSheet<Debt> {

	private int typeColumn;
	private int subjectColumn;
	private int paymentDateColumn;

	public DebtSheet(DataFile dataFile, XlsxSheet sheet) throws IOException, XlsxException {
		super(dataFile, sheet);
	}

	@Override
	protected void getColumnsPositions() throws XlsxException {
		super.getColumnsPositions();
        typeColumn = getColPosition(R.string.column_type);
        subjectColumn = getColPosition(R.string.column_debt_subject);
        paymentDateColumn = getColPosition(R.string.column_payment_date);
	}

    @Override
    protected int getAccountColumnStringId() {
        return R.string.column_account;
    }

    /**
     * Clears every column this sheet uses in the given row, so the row can be rewritten from
     * scratch.
     */
    private void setRowEmpty(int row) {
        sheet.setCell(null, row, dateColumn);
        sheet.setCell(null, row, sumColumn);
        sheet.setCell(null, row, descriptionColumn);
        sheet.setCell(null, row, accountColumn);
        sheet.setCell(null, row, typeColumn);
        sheet.setCell(null, row, paymentDateColumn);
        sheet.setCell(null, row, subjectColumn);
    }

    private void addDebtToTheBegin(DebtType type, String sum, Calendar date, Calendar paymentDate,
		String subject, String account, String description) throws MofixException {
        // getAllRecords is evaluated once, before any row is rewritten, and each Debt keeps its
        // own values, so overwriting row n+1 loses nothing. For example, records in rows 1 and 2
        // move to rows 2 and 3.
        for (Debt dbt: getAllRecords()) {
            setRowEmpty(dbt.getRecordIndex() + 1);
            setDebt(dbt.getDebtType(), dbt.getSum(), dbt.getDate(), dbt.getPaymentDate(),
                    dbt.getSubject(), dbt.getAccount(), dbt.getDescription(), dbt.getRecordIndex() + 1);
        }
        // The new debt always takes row 1, ahead of every shifted record.
        setRowEmpty(1);
        setDebt(type, sum, date, paymentDate, subject, account, description, 1);
    }

	@Override
	protected Debt createNewRecord(int rowNumber, Calendar date, String sum,
                         String account, String description) {
		DebtType type = getDebtType(rowNumber);
		String subject = getElementVal(sheet.getCell(rowNumber, subjectColumn), false);
		Calendar paymentDate = getDateFromCell(sheet.getCell(rowNumber, paymentDateColumn));
		return new Debt(rowNumber, sum, date, paymentDate, type, subject, account, description);
	}

	/**
	 * A NullPointerException from any step is rethrown as MofixException.
	 */
	private void setDebt(DebtType type, String sum, Calendar date, Calendar paymentDate,
		String subject, String account, String description, int row) throws MofixException {
		try {
			setRecord(date, sum, account, description, row);

			String defaultStyle = sheet.getDefaultStyle();
            // The type is stored as its resource string, which getDebtType later matches back.
            Cell typeCell = createCellOrGetNull(getType(type), defaultStyle);
            Cell paymentDateCell = createDateCell(paymentDate);
            Cell subjectCell = createCellOrGetNull(subject, defaultStyle);

			sheet.setCellWithCheck(typeCell, row, typeColumn);
			sheet.setCellWithCheck(paymentDateCell, row, paymentDateColumn);
			sheet.setCellWithCheck(subjectCell, row, subjectColumn);
		}
		catch (NullPointerException ex) {
			throw new MofixException("Can't set flow, NullPointerException occurred");
		}
	}

	public void editDebt(DebtType type, String sum, Calendar date, Calendar paymentDate, String subject,
                         String account, String description, int rowNumber) throws MofixException {
		// A negative row appends after the last row, unlike addDebt, which inserts at the top.
		if (rowNumber < 0) {
			rowNumber = sheet.getRowCount();
		}

		setDebt(type, sum, date, paymentDate, subject, account, description, rowNumber);
	}

	@Override
	protected String getSheetName() {
		return StringHelper.getString(R.string.sheet_debp);
	}

    public Debt getDebtByIndex(int index) {
        // An index at or past the row count gives null. Callers must pass a non-negative index.
        if (sheet.getRowCount() <= index) {
            return null;
        }

        return getRecord(index);
    }

	public void addDebt(DebtType type, String sum, Calendar date, Calendar paymentDate,
                        String subject, String description, String account) throws MofixException {
        // The debt row is written before the accounting entry, so a failure in addExpense or
        // addProfit still leaves the debt recorded.
        addDebtToTheBegin(type, sum, date, paymentDate, subject, account, description);
		Category cat = getDebtCategory();
		// Lending is booked as an expense and anything else as a profit, with the subject prefixed
		// by a resource string.
		if (type == DebtType.ILent) {
			subject = StringHelper.getString(R.string.debt_description_i_lent) + " " + subject;
			dataFile.addExpense(date, sum, cat, subject, account, new ArrayList<>());
		} else {
			subject = StringHelper.getString(R.string.debt_description_i_borrowed) + " " + subject;
			dataFile.addProfit(date, sum, cat, subject, account, new ArrayList<>());
		}
	}

	/**
	 * Tries to add the debt category name to both the profit and the expense categories. Failures
	 * are only printed, so the caller still gets a Category with that name and a null type.
	 */
	private Category getDebtCategory() {
		String categoryName = StringHelper.getString(R.string.debt_category_name);
		try {
			dataFile.addProfitCat(categoryName, null);
		} catch (MofixException e) {
			e.printStackTrace();
		}
		try {
			dataFile.addExpenseCat(categoryName, null);
		} catch (MofixException e) {
			e.printStackTrace();
		}
		return new Category(categoryName, null, 0, 0);
	}

	/**
	 * Full repayment is chosen when the text equals the stored sum or its value is at least the
	 * debt's value. For example, 150 against a debt of 100 is treated as full and books 150.
	 * Unparseable text becomes 0, which against a positive debt repays a zero part.
	 */
	public void repayDebt(Debt debt, String sum) throws MofixException {
		double sumVal = getDouble(sum);
		if (sum.equals(debt.getSum()) || sumVal >= debt.getSumValue()) {
			repayAllDebt(debt, sumVal);
		} else {
			repayDebtPart(debt, sumVal);
		}
	}

	/**
	 * Books the paid amount, then rewrites the row in place as Paid, with today as the payment
	 * date and the original sum kept.
	 */
	private void repayAllDebt(Debt debt, double sum) throws MofixException {
		addAccountingRecordOnRepay(debt, NumberPresenter.getString(sum));
		editDebt(DebtType.Paid, debt.getSum(), debt.getDate(), Calendar.getInstance(),
                debt.getSubject(), debt.getAccount(), debt.getDescription(), debt.getRecordIndex());
	}

	private void repayDebtPart(Debt debt, double sum) throws MofixException {
        addAccountingRecordOnRepay(debt, NumberPresenter.getString(sum));
		// Example: paying 30 off a debt of 100 leaves 70, which is written back with the type and
		// payment date unchanged.
		double newSum = debt.getSumValue() - sum;
        editDebt(debt.getDebtType(), NumberPresenter.getString(newSum), debt.getDate(),
                debt.getPaymentDate(), debt.getSubject(), debt.getAccount(), debt.getDescription(), debt.getRecordIndex());
	}

	/**
	 * A repayment reverses the original direction: money returned on a loan is a profit, and
	 * paying off a borrowing is an expense. Both entries are dated now.
	 */
	private void addAccountingRecordOnRepay(Debt debt, String sum) throws MofixException {
		Category cat = getDebtCategory();
		String description = StringHelper.getString(R.string.debt_description_i_paid) +
                " " + debt.getSubject();
		if (debt.getDebtType() == DebtType.ILent)
            dataFile.addProfit(Calendar.getInstance(), sum, cat, description, debt.getAccount(), new ArrayList<>());
        else
            dataFile.addExpense(Calendar.getInstance(), sum, cat, description, debt.getAccount(), new ArrayList<>());
	}

	/**
	 * Any type other than IBorrowed or ILent, null included, maps to the paid string.
	 */
	private String getType(DebtType type) {
		if (type == DebtType.IBorrowed)
			return StringHelper.getString(R.string.debt_type_i_borrowed);
		else if (type == DebtType.ILent)
			return StringHelper.getString(R.string.debt_type_i_lent);
		else
			return StringHelper.getString(R.string.debt_type_paid);
	}

	/**
	 * Unparseable text counts as 0 rather than failing the repayment.
	 */
	private double getDouble(String sum) {
		try {
			return Double.parseDouble(sum);
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	/**
	 * The comparison ignores case, and an empty or unrecognized cell is read as Paid.
	 */
	private DebtType getDebtType(int row) {
		Cell typeCell = sheet.getCell(row, typeColumn);
		String IBorrowed = StringHelper.getString(R.string.debt_type_i_borrowed);
		String ILent = StringHelper.getString(R.string.debt_type_i_lent);
		String type = getElementVal(typeCell, false);
		if (type.equalsIgnoreCase(IBorrowed))
			return DebtType.IBorrowed;
		else if (type.equalsIgnoreCase(ILent))
			return DebtType.ILent;
		return DebtType.Paid;
	}
}
