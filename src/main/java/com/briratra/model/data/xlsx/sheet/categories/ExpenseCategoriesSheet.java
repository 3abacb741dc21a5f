/*
 * Expense version of the categories sheet, adding a budget column and reading its amounts from the
 * expense flow sheet. A budget of Double.MAX_VALUE means "no budget" throughout. An empty budget
 * cell reads as Double.MAX_VALUE, and writing Double.MAX_VALUE leaves the cell empty, so an unset
 * budget survives a read and rewrite unchanged.
 */
package com.briratra.model.data.xlsx.sheet.categories;

import com.briratra.R;
import com.briratra.StringHelper;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.categories.Category;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.data.xlsx.categories.CategoryType;
import com.briratra.model.data.xlsx.categories.Subcategory;
import com.briratra.model.data.xlsx.sheet.Cell;
import com.briratra.model.data.xlsx.sheet.Row;
import com.briratra.model.data.xlsx.sheet.XlsxSheet;
import com.briratra.model.data.xlsx.sheet.recording.accounting.flow.FlowSheet;

import java.io.IOException;

public class ExpenseCategoriesSheet extends CategoriesSheet {

    /**
     * Set by getColumnsPositions after the name columns are set.
     */
    protected int expenseCatBudgetCol;


    public ExpenseCategoriesSheet(DataFile dataFile, XlsxSheet sheet) throws IOException, XlsxException {
        super(dataFile, sheet);
    }


    @Override
    protected CategoryType getCategoryType() {
        return CategoryType.Expense;
    }

    /**
     * Root rows and subcategory rows both get a budget cell, so each row keeps its own budget when
     * the list is rewritten.
     */
    @Override
    protected Row convertToRow(Subcategory subcategory) {
        Row row = super.convertToRow(subcategory);
        Cell cellBudget = createBudgetCell(subcategory.getBudget());
        row.set(expenseCatBudgetCol, cellBudget);
        return row;
    }

    @Override
    protected Row createRootRow(Category category) {
        Row row = super.createRootRow(category);
        Cell cellBudget = createBudgetCell(category.getBudget());
        row.set(expenseCatBudgetCol, cellBudget);
        return row;
    }

    @Override
    protected void getColumnsPositions() throws XlsxException{
        // The super call must come first, since it sets columnsCount, which is then widened; name
        // columns 0 and 1 with budget column 2 give 3.
        super.getColumnsPositions();
        expenseCatBudgetCol = getColPosition(R.string.column_categories_budget);
        columnsCount = Math.max(columnsCount, expenseCatBudgetCol + 1);
    }

    @Override
    protected FlowSheet getFlowSheet() {
        return dataFile.getSheetExpense();
    }

    @Override
    protected String getSheetName() {
        return StringHelper.getString(R.string.sheet_expense_cat);
    }

    /**
     * An empty cell yields Double.MAX_VALUE, meaning no budget; text that does not parse yields 0.
     */
    @Override
    protected double getCategoryBudget(int row) {
        String categoryBudgetStr = getElementVal(sheet.getCell(row, expenseCatBudgetCol), false);
        double categoryBudget;
        if(categoryBudgetStr.equals("")){
            categoryBudget = Double.MAX_VALUE;
        }else {
            try {
                categoryBudget = Double.parseDouble(categoryBudgetStr);
            } catch (NumberFormatException e) {
                categoryBudget = 0;
            }
        }
        return categoryBudget;
    }

    /**
     * The row is the first matching one below the header. If none matches, the row count is used,
     * which is the first index past the existing rows.
     */
    public void changeCategoryBudget(double budget, CategoryBase category){
        Cell budgetCell = createBudgetCell(budget);
        int rowNo = getCategoryRowPosition(category);
        // Double.MAX_VALUE (no budget) gives a null cell, which empties the budget cell.
        if(budgetCell == null) sheet.setCell(null, rowNo, expenseCatBudgetCol);
        else sheet.setCellWithCheck(budgetCell, rowNo, expenseCatBudgetCol);
    }

    private int getCategoryRowPosition(CategoryBase category){
        if(category instanceof Category){
            return getCategoryRowPositionInternal((Category)category);
        } else {
            return getCategoryRowPositionInternal((Subcategory)category);
        }
    }

    /**
     * Both the parent and subcategory cells must match on the same row.
     */
    private int getCategoryRowPositionInternal(Subcategory subcategory){
        int rowsCount = sheet.getRowCount();
        for(int i = 1; i < rowsCount; i++) {
            if(isCellHasTheSameValue(subcategory.getParentCategory(), catNameColumn, i) &&
                    isCellHasTheSameValue(subcategory.getName(), subCatNameColumn, i)){
                return i;
            }
        }
        return rowsCount;
    }

    private int getCategoryRowPositionInternal(Category category){
        int rowsCount = sheet.getRowCount();
        for(int i = 1; i < rowsCount; i++) {
            if (isCellHasTheSameValue(category.getName(), catNameColumn, i)) return i;
        }
        return rowsCount;
    }

    /**
     * Values are written with Double.toString, so 150 becomes "150.0", which getCategoryBudget
     * parses back.
     */
    private Cell createBudgetCell(double budget) {
        if(budget == Double.MAX_VALUE) return null;
        String cellStyleStr = sheet.getDefaultStyle();
        Cell budgetCell = new Cell(cellStyleStr);
        budgetCell.setValue(Double.toString(budget));
        return budgetCell;
    }
}
