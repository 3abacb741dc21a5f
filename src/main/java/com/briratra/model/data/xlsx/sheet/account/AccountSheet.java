/*
 * Wraps the accounts sheet. Row 0 holds headers, and each later row is one account with name,
 * initial balance and current balance columns, whose indexes getColumnsPositions finds. An
 * account's balance is its stored initial balance plus incomes minus expenses plus transfers,
 * taken from the expense, profit and transfer sheets of the same DataFile. Edits write the name
 * and initial balance cells, and save recomputes the current balance cell of every row before
 * writing.
 */
package com.briratra.model.data.xlsx.sheet.account;

import com.briratra.MofixException;
import com.briratra.R;
import com.briratra.StringHelper;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.sheet.Cell;
import com.briratra.model.data.xlsx.sheet.Sheet;
import com.briratra.model.data.xlsx.sheet.SheetWithAccount;
import com.briratra.model.data.xlsx.sheet.XlsxSheet;
import com.briratra.model.utils.NumberCorrector;
import com.briratra.model.utils.NumberPresenter;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AccountSheet extends Sheet implements SheetWithAccount {

	/**
	 * Column indexes set by getColumnsPositions from the header names stored in resources.
	 */
	private int accountsNameColumn;
	private int accountsInitialBalanceColumn;
	private int accountsBalanceColumn;

	public AccountSheet(DataFile dataFile, XlsxSheet sheet) throws IOException, XlsxException {
		super(dataFile, sheet);			
	}
	
	private int findAccountRow(String accountName) {
		int size = getRowCount();
		// Starts at 1 to skip the header row; the first case-insensitive match wins, and -1 means
		// not found.
		for(int i = 1; i < size; ++i) {
			String name = getElementVal(getCell(i, accountsNameColumn), false);
			if(name.equalsIgnoreCase(accountName))
				return i;			
		}
		return -1;
	}
	
	private BigDecimal getAccountBalanceIncludingInitialBalance(int r, String accountName) 
			throws MofixException {
		// Same sum as the public overload, but takes a row index already found, so the name search
		// is not repeated.
		BigDecimal initialBalance = getAccountInitialBalance(r);								
		BigDecimal balance = getAccountBalance(accountName);
		BigDecimal cumulativeBalance = initialBalance.add(balance);
		return NumberCorrector.correct(cumulativeBalance);
	}	

	private BigDecimal getAccountInitialBalance(int r) {
		// A missing account (-1) or the header row gives zero, and so does initial balance text
		// that is not a number.
		if(r > 0) {			
			String initialBalanceStr = getElementVal(getCell(r,
					accountsInitialBalanceColumn), true);
			try {
				return NumberCorrector.correct(new BigDecimal(initialBalanceStr));
			}catch(NumberFormatException ex) {
				return BigDecimal.ZERO;				
			}
		}
		return BigDecimal.ZERO;
	}	
	
	private String getAccountName(int r) {
		return getElementVal(getCell(r, accountsNameColumn), false);
	}
		
	/**
	 * The balance goes into the initial balance column, not the current balance one; a null name
	 * leaves the name cell unchanged.
	 */
	private void setAccount(String name, double balance, int r){
		String style = getDefaultStyle();
	    if(name != null)
	    	setAccountName(r, name);	    
	    Cell cell = new Cell(style);	    
	    cell.setValue(NumberPresenter.getString(balance));
		setCellWithCheck(cell, r, accountsInitialBalanceColumn);
	}
	
	private void setAccountName(int r, String name) {
		if(name == null)
			return;
		Cell cell = createDefaultStyleCell(name);
		setCellWithCheck(cell, r, accountsNameColumn);
	}

	/** 
	 * Recalculates the current balance column of the sheet
	 * from the initial balance, incomes, expenses and transfers of each account
	 */
	private void updateCurrentBalance() {
		int size = getRowCount();
		String style = getDefaultStyle();
		// If the sum throws, the new cell has no value, setCellWithCheck skips it, and the old
		// current balance stays.
		for(int r = 1; r < size; ++r) {
			String name = getElementVal(getCell(r, accountsNameColumn), false);
			Cell cell = new Cell(style);
			try {
				BigDecimal balance = getAccountBalanceIncludingInitialBalance(name);
				cell.setValue(balance.toString());
			} catch (MofixException ex) {
				ex.printStackTrace();
			}
			setCellWithCheck(cell, r, accountsBalanceColumn);
		}
	}
	
	public void addAccount(String accountName, double balance){
		// The row index equals the row count, so the account is appended below the last row.
		int rowIndex = getRowCount();
		setAccount(accountName, balance, rowIndex);
	}
	
	public void changeInitialBalance(double initialBalance, String accountName) 
			throws MofixException {
		// The argument is the wanted total balance, and the stored initial balance becomes total
		// minus flows. Example: flows 30, argument 100 gives 70, and 70 + 30 = 100. An unknown
		// name does nothing, and an unchanged result returns without writing.
		int r = findAccountRow(accountName);
		if(r > 0) {
			BigDecimal newInitialBalance = NumberCorrector.correct(BigDecimal.valueOf(initialBalance));
			BigDecimal balance = getAccountBalance(accountName);
			if(NumberCorrector.correct(newInitialBalance.subtract(balance)).compareTo(getAccountInitialBalance(r)) == 0) {
				return;
			}
			BigDecimal difference = newInitialBalance.subtract(balance);
			BigDecimal correctedDifference = NumberCorrector.correct(difference);
			// A null name keeps the row's existing name.
			editAccount(null, correctedDifference.doubleValue(), r);
		}		
	}
	
	public void deleteAccount(String accountName){			
		// Removes rows whose name column holds accountName, through deleteRowsInSheetWithValue.
		deleteRowsInSheetWithValue(accountName, accountsNameColumn);
	}

	public void editAccount(String accountName, double balance, int r){	 
		// Row 0 or a negative index appends a new row, so the header is never overwritten.
		if(r <= 0)
			r = getRowCount();
		setAccount(accountName, balance, r);
	}	

	/*
	 * Balance here means incomes - expenses + transfers,
	 * without the initial balance
	 */
	public BigDecimal getAccountBalance(String accountName) throws MofixException {
		if(accountName == null || accountName.equals("")) {
			return BigDecimal.ZERO;
		}
		BigDecimal expenses = dataFile.getSheetExpense().getFlowSum(accountName);
		BigDecimal incomes = dataFile.getSheetProfit().getFlowSum(accountName);
		BigDecimal transfers = dataFile.getSheetTransfer().getAccountTransferBalance(accountName);
		// Example: incomes 500, expenses 120.5 and transfers -50 give 379.5 - 50 = 329.5.
		return NumberCorrector.correct(NumberCorrector.correct(incomes.subtract(expenses)).add(transfers));
	}
	
	/**
	 * @param accountName - name of account in the sheet 
	 */
	public BigDecimal getAccountBalanceIncludingInitialBalance(String accountName) 
			throws MofixException {
		if(accountName == null || accountName.equals("")) {
			return BigDecimal.ZERO;
		}
		// An unknown name gives -1, which makes the initial balance zero, so only the flows are
		// returned.
		int r = findAccountRow(accountName);									
		BigDecimal initialBalance = getAccountInitialBalance(r);								
		BigDecimal balance = getAccountBalance(accountName);
		BigDecimal cumulativeBalance = initialBalance.add(balance);
		return NumberCorrector.correct(cumulativeBalance);
	}	

	public ArrayList<String> getAccountNames() throws MofixException {
		ArrayList<String> result = new ArrayList<String>();
		int rows = getRowCount();
		for(int r=1; r< rows; ++r) {
			String name = getAccountName(r);
			result.add(name);
		}
		return result;
	}	
	
	public List<Account> getAccounts() throws MofixException{
		List<Account> result = new ArrayList<Account>();
		int rows = getRowCount();
		for(int rowIndex = 1; rowIndex < rows; ++rowIndex){
			String accountName = getAccountName(rowIndex);			
			BigDecimal balance = getAccountBalanceIncludingInitialBalance(rowIndex, accountName);
			// The id is the sheet row index, so ids shift after a row is deleted.
			result.add(new Account(rowIndex, accountName, balance));
		}
		return result;
	}
	
	@Override
	protected void getColumnsPositions() throws XlsxException {
		accountsNameColumn = getColPosition(R.string.column_accounts_sheet);
		accountsInitialBalanceColumn = getColPosition(R.string.column_accounts_initial_balance);
		accountsBalanceColumn = getColPosition(R.string.column_accounts_balance);
	}

	@Override
	protected String getSheetName() {
		return StringHelper.getString(R.string.sheet_account);
	}

	@Override
	public void renameAccount(String oldName, String newName) {
		if(oldName == null || newName == null) {
			return;
		}
		int rowIndex = findAccountRow(oldName);
		if(rowIndex == -1) {
			return;
		}
		setAccountName(rowIndex, newName);
	}
	
	@Override
	public void save(OutputStream out) throws IOException, XlsxException {
		// Recomputed before writing so the saved file holds current balances; saving changes the
		// sheet's cells.
		updateCurrentBalance();
		super.save(out);
	}
}
