/*
 * Maps a sheet of category and subcategory names to Category objects and back, with amounts taken
 * from the flow sheet that a subclass supplies. Reading walks every row below the header, builds a
 * one-row Category for each, and merges rows that share a category name. Sums come from scanning
 * the flow sheet's rows that fall within the accounting period. Writing turns the merged list into
 * a root row per category followed by one row per subcategory, and overwrites the sheet from row 1
 * down. getColumnsPositions must have run first, since every read, write and delete uses the
 * column indexes it sets.
 */
package com.briratra.model.data.xlsx.sheet.categories;

import com.briratra.MofixException;
import com.briratra.R;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.categories.Category;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.data.xlsx.categories.CategoryType;
import com.briratra.model.data.xlsx.categories.Subcategory;
import com.briratra.model.data.xlsx.sheet.CategoryEditorWithFixedType;
import com.briratra.model.data.xlsx.sheet.CategoryNameEditor;
import com.briratra.model.data.xlsx.sheet.Cell;
import com.briratra.model.data.xlsx.sheet.Row;
import com.briratra.model.data.xlsx.sheet.Sheet;
import com.briratra.model.data.xlsx.sheet.SheetWithCategory;
import com.briratra.model.data.xlsx.sheet.XlsxSheet;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingPeriod;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingPeriodService;
import com.briratra.model.data.xlsx.sheet.recording.accounting.flow.FlowSheet;
import com.briratra.model.utils.NumberCorrector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class CategoriesSheet extends Sheet implements SheetWithCategory {
    /**
     * Column indexes are filled in by getColumnsPositions; columnsCount is the width of every Row
     * built here.
     */
    int catNameColumn;
    int subCatNameColumn;
    int columnsCount;
    /**
     * Turns a period and billing day into begin and end values that are compared against the flow
     * sheet's numeric date cells.
     */
    private final AccountingPeriodService accountingPeriodService;

    CategoriesSheet(DataFile file, XlsxSheet sheet) throws IOException, XlsxException {
        super(file, sheet);
        this.accountingPeriodService = new AccountingPeriodService();
    }

    private List<Row> convertToRows(List<Category> categories) {
        List<Row> rows = new ArrayList<Row>();
        for(Category category : categories){
            List<Row> categoryRows = convertToRows(category);
            rows.addAll(categoryRows);
        }
        return rows;
    }

    /**
     * The root row comes first, so each category's own row precedes its subcategory rows; Food
     * with Bread and Milk gives three rows: Food, Food|Bread, Food|Milk.
     */
    private List<Row> convertToRows(Category category){
        List<Row> rows = new ArrayList<Row>();
        rows.add(createRootRow(category));

        for(Subcategory subcategory : category.getSubcategories()){
            Row row = convertToRow(subcategory);
            rows.add(row);
        }
        return rows;
    }

    /**
     * A root row fills only the category column, and getCategory reads its empty subcategory cell
     * as "no subcategory".
     */
    protected Row createRootRow(Category category){
        Row row = new Row(getColumnsCount());

        Cell cellCategory = createDefaultStyleCell(category.getName());
        row.set(catNameColumn, cellCategory);
        return row;
    }

    /**
     * The parent name is repeated in the category column, so a lookup or delete by category name
     * also reaches this row.
     */
    protected Row convertToRow(Subcategory subcategory) {
        Row row = new Row(getColumnsCount());
        Cell cellTransactionCategory = createDefaultStyleCell(subcategory.getParentCategory());
        Cell cellTransactionSubcategory = createDefaultStyleCell(subcategory.getName());
        row.set(catNameColumn, cellTransactionCategory);
        row.set(subCatNameColumn, cellTransactionSubcategory);
        return row;
    }

    protected abstract FlowSheet getFlowSheet();

    public void deleteCategoryData(CategoryBase category){
        getFlowSheet().deleteCategoryData(category);
    }

    /**
     * A Category removes every row whose category column holds its name, which includes its
     * subcategory rows. Any other CategoryBase is cast to Subcategory, and only rows matching both
     * the parent and subcategory names are removed.
     */
    public void deleteCategoryOnly(CategoryBase category) {
        if(category instanceof Category){
            deleteRowsInSheetWithValue(category.getName(), catNameColumn);
        }else{
            Subcategory subcategory = (Subcategory)category;
            deleteRowsInSheetWithValues(subcategory.getName(), subCatNameColumn, subcategory.getParentCategory(), catNameColumn);
        }
    }

    /**
     * The sheet rows are removed before the flow entries for the category.
     */
    public void deleteCategoryWithData(CategoryBase category){
        deleteCategoryOnly(category);
        deleteCategoryData(category);
    }


    private void writeCategoriesToSheet(List<Category> categories) {
        List<Row> rows = convertToRows(categories);
        // row 0 holds the header, so data rows start at 1
        for(int i = 0; i < rows.size(); i++){
            setRow(rows.get(i), i + 1);
        }
    }

    /**
     * Every column position up to row.size() is written, so columns this sheet does not fill
     * receive whatever the Row holds there.
     */
    private void setRow(Row row, int rowIndex) {
        for(int i = 0; i < row.size(); i++){
            Cell cell = row.get(i);
            sheet.setCell(cell, rowIndex, i);
        }
    }

    /**
     * The first Category seen for a name is kept along with its sum and budget; later rows with
     * that name only contribute their subcategories.
     */
    private void addCategory(Category category, List<Category> categories) {
        Category currentCategory = getOrAddCategory(category, categories);
        for(Subcategory subcategory : category.getSubcategories()){
            currentCategory.addSubcategory(subcategory);
        }
    }

    /**
     * The parent is created with zero sum and budget before the name checks, so
     * addCategory("Food", "") adds just the category.
     */
    private void addCategory(String categoryName, Subcategory subcategory, List<Category> categories) {
        if(subcategory == null) return;
        Category parentCategory = getCategoryByName(categoryName, categories);
        if(parentCategory == null){
            parentCategory = new Category(categoryName, getCategoryType(), 0, 0);
            categories.add(parentCategory);
        }
        if(subcategory.getName() == null) return;
        if(!subcategory.getName().equals("")){
            parentCategory.addSubcategory(subcategory);
        }
    }

    /**
     * The match is exact and case-sensitive, and the first match wins; returns null when no
     * category has the name.
     */
    private Category getCategoryByName(String categoryName, List<Category> categories) {
        for(Category category : categories){
            if(category.getName().equals(categoryName)){
                return category;
            }
        }
        return null;
    }

    private Category getOrAddCategory(Category category, List<Category> categories) {
        Category currentCategory = getCategoryByName(category.getName(), categories);
        if(currentCategory != null) return currentCategory;
        categories.add(category);
        return category;
    }

    private double getSubcategorySum(String categoryName, String subcategoryName, AccountingPeriod period , int billingDay) {
        return getSubcategorySum(categoryName, subcategoryName, period, billingDay, getFlowSheet());
    }

    /**
     * Flow rows are scanned from 1, below the header. A row's sum cell is added when its date lies
     * in [begin, end] and both names match ignoring case; in-period rows Food/Bread 3.5 and
     * food/bread 2 give 5.5.
     */
    private double getSubcategorySum(String categoryName, String subcategoryName, AccountingPeriod period, int billingDay, FlowSheet flowSheet) {
        double sum = 0;
        int rowsCount = flowSheet.getRowCount();
        long begin = accountingPeriodService.getPeriodBegin(period, billingDay);
        long end = accountingPeriodService.getPeriodEnd(period, billingDay);

        for(int i = 1; i < rowsCount; i++){
            Cell catCell = flowSheet.getCategoryCell(i);
            Cell subCatCell = flowSheet.getSubcategoryCell(i);
            String category = getElementVal(catCell, false);
            String subcategory = getElementVal(subCatCell, false);
            if(isDateInPeriod(i, begin, end)
                    && category.equalsIgnoreCase(categoryName) && subcategory.equalsIgnoreCase(subcategoryName)){
                sum += getSum(i);
            }
        }
        return sum;
    }

    /**
     * A sum cell that cannot be read as a number counts as 0.
     */
    private double getSum(int i) {
        return getElementDoubleVal(getFlowSheet().getSumCell(i), 0);
    }

    /**
     * getDate yields -1 for an unreadable date cell, so the date >= 0 test keeps such rows out of
     * every period.
     */
    private boolean isDateInPeriod(int rowNo, long begin, long end) {
        long date = getDate(rowNo);
        return date >= 0 && date >= begin && date <= end;
    }

    private double getCatSum(String categoryName, AccountingPeriod period, int billingDay) {
        return getCatSum(categoryName, period, billingDay, getFlowSheet());
    }

    /**
     * A null categoryName matches every in-period row, which is how getTotalSum gets the total for
     * the whole flow sheet. equalsIgnoreCase(null) returns false, so the null test alone decides
     * that case. The running total passes through NumberCorrector.correct after each addition.
     */
    private double getCatSum(String categoryName, AccountingPeriod period, int billingDay, FlowSheet flowSheet) {
        double sum = 0;
        int rowsCount = flowSheet.getRowCount();
        long begin = accountingPeriodService.getPeriodBegin(period, billingDay);
        long end = accountingPeriodService.getPeriodEnd(period, billingDay);

        for(int i = 1; i < rowsCount; i++){
            Cell cell = flowSheet.getCategoryCell(i);
            String category = getElementVal(cell, false);
            if(isDateInPeriod(i, begin, end)
                    && (category.equalsIgnoreCase(categoryName) || categoryName == null)){
                sum = NumberCorrector.correct(sum + getSum(i));
            }
        }
        return sum;
    }

    /**
     * The date is stored as a number; the cast drops any fractional part.
     */
    private long getDate(int rowNo) {
        return (long)getElementDoubleVal(getFlowSheet().getDateCell(rowNo), -1);
    }

    @Override
    protected void getColumnsPositions() throws XlsxException {
        catNameColumn = getColPosition(R.string.column_categories_sheet);
        subCatNameColumn = getColPosition(R.string.column_subcat);
        // The width covers both name columns and is at least 2; category in column 3 and
        // subcategory in column 1 give 4.
        columnsCount = Math.max(2, Math.max(catNameColumn + 1, subCatNameColumn + 1));

    }

    /**
     * Sums computed during this read are not written back; only names (and, in subclasses,
     * budgets) are. The new subcategory gets Double.MAX_VALUE, the "no budget" value. The whole
     * list is then rewritten from row 1, grouped by category.
     */
    public void addCategory(String category, String subcategory){
        List<Category> categories = getCategories(AccountingPeriod.No, 1);
        addCategory(category, new Subcategory(category, getCategoryType(), subcategory, 0, Double.MAX_VALUE), categories);
        writeCategoriesToSheet(categories);
    }

    /**
     * Rows are read in order, so the first row for a category name decides that category's
     * position and budget in the result.
     */
    public List<Category> getCategories(AccountingPeriod period, int billingDay){
        int rowsCount = sheet.getRowCount();
        ArrayList<Category> categories = new ArrayList<>();
        for(int i = 1; i < rowsCount; i++){
            addCategory(getCategory(i, period, billingDay), categories);
        }
        return categories;
    }

    /**
     * The category sum covers all of its flow rows, whichever sheet row is being read. A
     * subcategory found on this row shares the row's budget.
     */
    protected Category getCategory(int i, AccountingPeriod period, int billingDay) {
        String categoryStr = getElementVal(sheet.getCell(i, catNameColumn), false);
        double categoryBudget = getCategoryBudget(i);
        double catSum = getCatSum(categoryStr, period, billingDay);
        Category category = new Category(categoryStr, getCategoryType(), catSum, categoryBudget);
        String subcategoryStr = getElementVal(sheet.getCell(i, subCatNameColumn), false);
        if(!subcategoryStr.equals("")) {
            double subcatSum = getSubcategorySum(categoryStr, subcategoryStr, period, billingDay);
            category.addSubcategory(new Subcategory(categoryStr, getCategoryType(), subcategoryStr, subcatSum, categoryBudget));
        }
        return category;
    }

    protected abstract double getCategoryBudget(int row);

    protected abstract CategoryType getCategoryType();

    private int getColumnsCount() {
        return columnsCount;
    }

    public double getTotalSum(AccountingPeriod period, int billingDay) {
        return getCatSum(null, period, billingDay);
    }

    @Override
    public CategoryBase renameCategory(CategoryBase oldCategory, CategoryBase newCategory) {
        CategoryNameEditor editor = new CategoryEditorWithFixedType(catNameColumn, subCatNameColumn, sheet, dataFile, getCategoryType());
        try {
            return editor.renameCategoryInCategoriesSheet(oldCategory, newCategory, this);
        } catch (MofixException e) {
            e.printStackTrace();
            return null;
        }
    }
}
