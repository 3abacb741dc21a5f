/*
 * Holds the reading and writing logic shared by the expense and profit sheets, adding category and
 * subcategory columns to the accounting columns of the base sheet. Subclasses supply the category
 * type, the flow type and the sheet name. The two column indices stay 0 until getColumnsPositions
 * sets them, so it has to run before any row is touched. A row is written with setRecord for the
 * common fields and then with the category cells. Reading builds a FlowRecord whose category is a
 * Category when the subcategory cell is empty, and a Subcategory otherwise. Renames go to
 * CategoryEditorWithFixedType, and deletions remove matching rows.
 */
package com.briratra.model.data.xlsx.sheet.recording.accounting.flow;

import com.briratra.MofixException;
import com.briratra.R;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.categories.Category;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.data.xlsx.categories.CategoryType;
import com.briratra.model.data.xlsx.categories.Subcategory;
import com.briratra.model.data.xlsx.sheet.CategoryEditorWithFixedType;
import com.briratra.model.data.xlsx.sheet.Cell;
import com.briratra.model.data.xlsx.sheet.SheetWithCategory;
import com.briratra.model.data.xlsx.sheet.XlsxSheet;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AdditionalFieldValue;
import com.briratra.model.data.xlsx.sheet.recording.accounting.FlowSheetWithVarFields;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

public abstract class FlowSheet extends FlowSheetWithVarFields implements SheetWithCategory {

    protected int categoryColumn;
    protected int subcategoryColumn;

    FlowSheet(DataFile dataFile, XlsxSheet sheet) throws IOException, XlsxException {
        super(dataFile, sheet);
    }

    protected abstract CategoryType getCategoryType();

    @Override
    protected void getColumnsPositions() throws XlsxException {
        super.getColumnsPositions();
        // The super call comes first so the base columns are resolved as well. getColPosition
        // finds the column for the given string resource.
        categoryColumn = getColPosition(R.string.column_cat);
        subcategoryColumn = getColPosition(R.string.column_subcat);
    }

    @Override
    protected int getAccountColumnStringId() {
        return R.string.column_account;
    }

    /**
     * Rebuilds the category from the row's two cells, giving it this sheet's category type. An
     * empty subcategory cell yields a Category. Otherwise a Subcategory is built from both names,
     * with the category name first.
     */
    private CategoryBase getCategory(int rowNumber) {
        Cell categoryCell = getCell(rowNumber, categoryColumn);
        String name = getElementVal(categoryCell, false);

        Cell subcategoryCell = getCell(rowNumber, subcategoryColumn);
        String subcategoryName = getElementVal(subcategoryCell, false);

        if (subcategoryName.equals("")) {
            return new Category(name, getCategoryType(), 0, 0);
        } else {
            return new Subcategory(name, getCategoryType(), subcategoryName, 0, 0);
        }
    }

    @Override
    protected int getLastColumnIndex() {
        // Widens the base's last index so that the category columns are covered when they sit
        // further right. For example, base 4, category 5 and subcategory 6 give 6.
        return Math.max(Math.max(super.getLastColumnIndex(), categoryColumn), subcategoryColumn);
    }

    /**
     * A Category writes its own name, while a Subcategory writes its parent's name, so the
     * category column holds the top-level name. A NullPointerException, for example from a null
     * category, is rethrown as MofixException.
     */
    private Cell createCategoryCell(CategoryBase category, String defaultStyle) throws MofixException {
        try {
            if (category instanceof Category)
                return createCellOrGetNull(category.getName(), defaultStyle);
            else
                return createCellOrGetNull(((Subcategory) category).getParentCategory(), defaultStyle);
        }
        catch (NullPointerException ex) {
            throw new MofixException("can't createCategoryCell in FlowSheet");
        }
    }

    /**
     * Returns null for a top-level Category, so no subcategory text is produced. A
     * NullPointerException is rethrown as MofixException.
     */
    private Cell createSubcategoryCell(CategoryBase category, String defaultStyle) throws MofixException {
        try {
            if (category instanceof Category)
                return null;
            else
                return createCellOrGetNull(((Subcategory) category).getName(), defaultStyle);
        }
        catch (NullPointerException ex) {
            throw new MofixException("can't createSubcategoryCell in FlowSheet");
        }
    }

    public Cell getCategoryCell(int rowIndex) {
        return getCell(rowIndex, categoryColumn);
    }

    public Cell getSubcategoryCell(int rowIndex) {
        return getCell(rowIndex, subcategoryColumn);
    }

    /**
     * The common fields are written first through setRecord, then the category cells.
     */
    private void setFlow(Calendar date, String sum, CategoryBase category, String account, String description,
                         int rowIndex) throws MofixException {

        try {
            setRecord(date, sum, account, description, rowIndex);

            String defaultStyle = getDefaultStyle();
            Cell categoryCell = createCategoryCell(category, defaultStyle);
            Cell subcategoryCell = createSubcategoryCell(category, defaultStyle);

            setCellWithCheck(categoryCell, rowIndex, categoryColumn);
            // The subcategory cell is null for a plain Category and is passed to setCell as it is.
            setCell(subcategoryCell, rowIndex, subcategoryColumn);
        }
        catch (NullPointerException ex) {
            throw new MofixException("Can't set flow, NullPointerException occurred");
        }
    }

    public int addFlow(Calendar date, String sum, CategoryBase category, String account, String description,
                       List<AdditionalFieldValue> addFldValues) throws MofixException {
        // The new row index equals the current row count. For example, with 10 rows the flow goes
        // to index 10, and that index is returned to the caller.
        int rowIndex = getRowCount();
        setFlow(date, sum, category, account, description, rowIndex);
        // Additional field values go to the same row, after the main cells are written.
        saveAdditionalValues(addFldValues, rowIndex);
        return rowIndex;
    }

    public void editFlow(int rowIndex, Calendar date, String sum, CategoryBase category, String account,
                         String description, List<AdditionalFieldValue> addFldValues) throws MofixException {
        // A negative index appends the flow like addFlow does, but the chosen index is not
        // returned.
        if (rowIndex < 0) {
            rowIndex = getRowCount();
        }

        setFlow(date, sum, category, account, description, rowIndex);
        saveAdditionalValues(addFldValues, rowIndex);
    }

    @Override
    protected AccountingRecord createNewRecord(int rowIndex, Calendar date, String sum, String account, String description) {
        // The category comes from the row's cells, while the flow type comes from the subclass.
        CategoryBase category = getCategory(rowIndex);
        return new FlowRecord(rowIndex, date, sum, description, account, category, getFlowType());
    }

    public Cell getDateCell(int rowIndex) {
        return getCell(rowIndex, dateColumn);
    }

    public Cell getSumCell(int rowIndex) {
        return getCell(rowIndex, sumColumn);
    }

    @Override
    public CategoryBase renameCategory(CategoryBase source, CategoryBase target) {
        // The editor is bound to this sheet's category type and to both category columns, and its
        // result is returned unchanged.
        CategoryEditorWithFixedType ce = new CategoryEditorWithFixedType(categoryColumn,
                subcategoryColumn, sheet, dataFile, getCategoryType());
        return ce.renameCategory(source, target);
    }

    /**
     * A Category matches on its name in the category column. A Subcategory passes both its own
     * name and its parent's name with their columns, so rows are matched on the pair.
     */
    public void deleteCategoryData(CategoryBase category) {
        if (category instanceof Category) {
            deleteRowsInSheetWithValue(category.getName(), categoryColumn);
        }
        else {
            Subcategory subcat = (Subcategory)category;
            deleteRowsInSheetWithValues(subcat.getName(), subcategoryColumn,
                    subcat.getParentCategory(), categoryColumn);
        }
    }

    @Override
    public void deleteAccountData(String accountName) {
        deleteRowsInSheetWithValue(accountName, accountColumn);
    }

    public BigDecimal getFlowSum(String accountName) throws MofixException {
        // getColumnSum gets the sum column to add up and the account column to filter by
        // accountName.
        return getColumnSum(accountName, sumColumn, accountColumn);
    }
}
