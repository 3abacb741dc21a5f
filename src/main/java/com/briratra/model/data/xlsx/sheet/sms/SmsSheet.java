/*
 * Reads and writes SMS template rows, each holding a flow type, sender, template name, body,
 * source and destination accounts, category and subcategory. getColumnsPositions fills the column
 * index fields, and every other method reads and writes cells through them. getTemplates turns
 * each non-empty data row into a DataSmsTemplate via getTemplate. addTemplate and editTemplate
 * write through setTemplateAtRow, while deleteTemplate first re-reads the row to check that it
 * still holds the same template. Type text and FlowType are converted both ways by matching
 * localized resource strings, and renames rewrite matching account cells or hand category renaming
 * to CategoryNameEditor.
 */
package com.briratra.model.data.xlsx.sheet.sms;

import com.briratra.MofixException;
import com.briratra.R;
import com.briratra.StringHelper;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.categories.Category;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.data.xlsx.categories.CategoryType;
import com.briratra.model.data.xlsx.categories.Subcategory;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.CategoryNameEditor;
import com.briratra.model.data.xlsx.sheet.Cell;
import com.briratra.model.data.xlsx.sheet.Sheet;
import com.briratra.model.data.xlsx.sheet.SheetWithAccount;
import com.briratra.model.data.xlsx.sheet.SheetWithCategory;
import com.briratra.model.data.xlsx.sheet.XlsxSheet;

import java.io.IOException;
import java.util.ArrayList;

//колонки с именами счетов, категорий и подкатегорий содержат либо null либо string либо number
public class SmsSheet extends Sheet implements SheetWithAccount, SheetWithCategory {

    /**
     * Column indexes found by header name in getColumnsPositions; the row readers and writers
     * depend on them being set first.
     */
    private int accountCol;
    private int dstAccountCol;
    private int categoryCol;
    private int subcategoryCol;
    private int typeCol;
    private int senderCol;
    private int templateNameCol;
    private int templateBodyCol;

    public SmsSheet(DataFile dataFile, XlsxSheet sheet) throws IOException, XlsxException {
        super(dataFile, sheet);
    }

    /**
     * A null category, or one named "SMS" in any letter case, leaves the row's category cells as
     * they were. Subcategory is tested first, and a CategoryBase of neither type writes nothing.
     */
    private void addCategoriesCell(int rowIndex, CategoryBase category) {
        if (category == null || category.getName().equalsIgnoreCase("SMS")) {
            return;
        }
        if (category instanceof Subcategory) {
            addSubcategoryCell(rowIndex, (Subcategory) category);
        } else if (category instanceof Category) {
            addCategoryCell(rowIndex, (Category) category);
            // A plain category clears the subcategory cell, so a subcategory left from an earlier
            // save of this row does not stay paired with the new category.
            sheet.setCell(null, rowIndex, subcategoryCol);
        } 

    }

    private void addCategoryCell(int rowIndex, Category category) {
        Cell cell = createDefaultStyleCell(category.getName());
        sheet.setCellWithCheck(cell, rowIndex, categoryCol);
    }

    /**
     * The parent category name goes into the category column and the subcategory's own name into
     * the subcategory column.
     */
    private void addSubcategoryCell(int rowIndex, Subcategory subcategory) {
        Cell cell;

        cell = createDefaultStyleCell(subcategory.getParentCategory());
        sheet.setCellWithCheck(cell, rowIndex, categoryCol);

        cell = createDefaultStyleCell(subcategory.getName());
        sheet.setCellWithCheck(cell, rowIndex, subcategoryCol);

    }

    /**
     * Always stores the value as a shared string: the text is added to the workbook's string table
     * and the cell keeps its index with type "s", so a sender such as "900" is saved as text.
     */
    private Cell createCellWithoutValueCheck(String value, String style) {
        Cell cell = new Cell(style);
        cell.setType("s");
        int index = dataFile.getStrings().addString(value);
        cell.setValue(String.valueOf(index));
        return cell;
    }

    /**
     * Both cells empty gives null, only a category gives a Category, and any subcategory text
     * gives a Subcategory whose parent is the category column's text, even when that text is
     * empty.
     */
    private CategoryBase getCategory(int rowIndex) {
        Cell catCell = sheet.getCell(rowIndex, categoryCol);
        Cell subcatCell = sheet.getCell(rowIndex, subcategoryCol);

        String category = getElementVal(catCell, false);
        String subcategory = getElementVal(subcatCell, false);
        if (subcategory.equals("") && category.equals("")) {
            return null;
        } else if (subcategory.equals("")) {
            return new Category(category, null, 0, 0);
        } else {
            return new Subcategory(category, null, subcategory, 0, 0);
        }
    }

    /**
     * The row counts as empty only when the type, sender, name and body cells are all absent, so a
     * row holding just an account or category is skipped. The row index goes into the template so
     * later edits and deletes target the same row.
     */
    private DataSmsTemplate getTemplate(int rowIndex) throws MofixException {
        Cell typeCell = sheet.getCell(rowIndex, typeCol);
        Cell senderCell = sheet.getCell(rowIndex, senderCol);
        Cell nameCell = sheet.getCell(rowIndex, templateNameCol);
        Cell bodyCell = sheet.getCell(rowIndex, templateBodyCol);
        Cell accountCell = sheet.getCell(rowIndex, accountCol);
        Cell dstAccountCell = sheet.getCell(rowIndex, dstAccountCol);
        if (typeCell == null && senderCell == null && nameCell == null && bodyCell == null) {
            return null;
        }
        CategoryBase category = getCategory(rowIndex);
        // Type text that matches none of the localized labels becomes a null FlowType rather than
        // an error.
        FlowType type = getType(getElementVal(typeCell, false));
        String sender = getElementVal(senderCell, false);
        String name = getElementVal(nameCell, false);
        String body = getElementVal(bodyCell, false);
        String account = getElementVal(accountCell, false);
        String dstAccount = getElementVal(dstAccountCell, false);
        return new DataSmsTemplate(type, sender, name, body, account, dstAccount, category, rowIndex);
    }

    /**
     * Compares the text case-insensitively with the localized expense, profit and transfer labels,
     * so "EXPENSE" and "expense" map alike when the label is "Expense"; null or other text gives
     * null.
     */
    private FlowType getType(String elementVal) {
        if (elementVal == null) {
            return null;
        }
        if (elementVal.equalsIgnoreCase(StringHelper.getString(R.string.new_templ_types_expense))) {
            return FlowType.Expense;
        } else if (elementVal.equalsIgnoreCase(StringHelper.getString(R.string.new_templ_types_profit))) {
            return FlowType.Profit;
        } else if (elementVal.equalsIgnoreCase(StringHelper.getString(R.string.new_templ_types_transfer))) {
            return FlowType.Transfer;
        } else {
            return null;
        }
    }

    /**
     * Inverse of getType; a null or unlisted type gives an empty string, which is then stored as a
     * shared string.
     */
    private String getTypeStr(FlowType type){
        if(type == FlowType.Expense){
            return StringHelper.getString(R.string.new_templ_types_expense);
        }else if(type == FlowType.Profit){
            return StringHelper.getString(R.string.new_templ_types_profit);
        }else if(type == FlowType.Transfer){
            return StringHelper.getString(R.string.new_templ_types_transfer);
        }
        return "";
    }

    /**
     * Type, sender, name and body always become shared-string cells, while the two account cells
     * go through createDefaultStyleCell.
     */
    private void setTemplateAtRow(DataSmsTemplate template, int rowIndex) throws MofixException {
        String defaultStyle = sheet.getDefaultStyle();

        Cell typeCell = createCellWithoutValueCheck(getTypeStr(template.getType()), defaultStyle);
        Cell senderCell = createCellWithoutValueCheck(template.getSender(), defaultStyle);
        Cell nameCell = createCellWithoutValueCheck(template.getName(), defaultStyle);
        Cell accountCell = createDefaultStyleCell(template.getAccount());
        Cell dstAccountCell = createDefaultStyleCell(template.getDstAccount());
        Cell bodyCell = createCellWithoutValueCheck(template.getTemplateBody(), defaultStyle);

        sheet.setCellWithCheck(typeCell, rowIndex, typeCol);
        sheet.setCellWithCheck(senderCell, rowIndex, senderCol);
        sheet.setCellWithCheck(nameCell, rowIndex, templateNameCol);
        sheet.setCellWithCheck(bodyCell, rowIndex, templateBodyCol);
        // A null account is not written, so when a row is edited its previous account cell stays
        // in place; the destination account and a null category behave the same way.
        if(template.getAccount()!= null){
            sheet.setCellWithCheck(accountCell, rowIndex, accountCol);
        }
        if(template.getDstAccount() != null){
            sheet.setCellWithCheck(dstAccountCell, rowIndex, dstAccountCol);
        }
        addCategoriesCell(rowIndex, template.getCategory());

    }

    /**
     * The row count is used as the new row index, putting the template on the row just after the
     * last one. The passed template's own row index is not updated.
     */
    public void addTemplate(DataSmsTemplate template) throws MofixException {
        int rowCnt = sheet.getRowCount();
        setTemplateAtRow(template, rowCnt);
    }

    public void deleteTemplate(DataSmsTemplate template) throws MofixException {
        // Row 0 is the header and a non-positive index marks a template that was never read from a
        // row, so nothing is deleted.
        if (template.getRowIndex() <= 0) {
            return;
        }
        // The row is re-read because its index may be stale, for example after other rows changed;
        // an empty row throws rather than deleting.
        DataSmsTemplate templateToDelete = getTemplate(template.getRowIndex());
        if (templateToDelete == null) {
            throw new MofixException("Template data not actual! You may delete wrong template");
        }
        // The row is deleted only if name, type and body still match, case-insensitively; a
        // mismatch is thrown as an error.
        if (templateToDelete.getName().equalsIgnoreCase(template.getName()) && templateToDelete.getType() == template.getType()
                && templateToDelete.getTemplateBody().equalsIgnoreCase(template.getTemplateBody())) {
            sheet.deleteRow(template.getRowIndex());
        } else {
            throw new MofixException("Template data not actual! You may delete wrong template");
        }
    }

    /**
     * Overwrites the row in place with no check that it still holds this template, unlike
     * deleteTemplate.
     */
    public void editTemplate(DataSmsTemplate template) throws MofixException {
        if (template.getRowIndex() <= 0) {
            return;
        }
        setTemplateAtRow(template, template.getRowIndex());
    }

    @Override
    protected void getColumnsPositions() throws XlsxException {
        // Each column is located by its localized header text, so the header wording in the file
        // must match the current resource strings.
        typeCol = getColPosition(R.string.column_type);
        senderCol = getColPosition(R.string.column_sender);
        templateNameCol = getColPosition(R.string.column_templ_name);
        templateBodyCol = getColPosition(R.string.column_templ_body);
        accountCol = getColPosition(R.string.column_account);
        dstAccountCol = getColPosition(R.string.column_dst_account);
        categoryCol = getColPosition(R.string.column_cat);
        subcategoryCol = getColPosition(R.string.column_subcat);
    }

    @Override
    protected String getSheetName() {
        return StringHelper.getString(R.string.sheet_sms);
    }

    /**
     * Rows start at 1 to skip the header. Empty rows are dropped, so a position in the list need
     * not equal the template's row index, which each template carries instead.
     */
    public ArrayList<DataSmsTemplate> getTemplates() throws MofixException {
        ArrayList<DataSmsTemplate> result = new ArrayList<>();
        int rowCnt = sheet.getRowCount();
        for (int row = 1; row < rowCnt; row++) {
            DataSmsTemplate sms = getTemplate(row);
            if (sms != null) {
                result.add(sms);
            }
        }
        return result;
    }

    @Override
    public void renameAccount(String oldAccountName, String newAccountName) {
        for (int i = 1; i < sheet.getRowCount(); i++) {
            renameAccountInRowIfNeeded(i, accountCol, oldAccountName, newAccountName);
            renameAccountInRowIfNeeded(i, dstAccountCol, oldAccountName, newAccountName);
        }
    }

    /**
     * A missing cell is skipped and the match is exact and case-sensitive, so "Cash" is not
     * renamed when "cash" is asked for.
     */
    protected void renameAccountInRowIfNeeded(int row, int col, String oldAccountName, String newAccountName) {
        Cell cell = sheet.getCell(row, col);
        if (cell == null) {
            return;
        }
        String accountInRow = getElementVal(cell, false);
        if (!accountInRow.equals(oldAccountName)) {
            return;
        }
        cell = createDefaultStyleCell(newAccountName);
        sheet.setCellWithCheck(cell, row, col);
    }

    @Override
    public CategoryBase renameCategory(CategoryBase oldCategory, CategoryBase newCategory) {
        CategoryNameEditor categoryNameEditor = new CategoryNameEditor(categoryCol, subcategoryCol, sheet, dataFile) {
            @Override
            protected CategoryType getCategoryType(int rowIndex) {
                Cell typeCell = SmsSheet.this.sheet.getCell(rowIndex, SmsSheet.this.typeCol);
                FlowType type = SmsSheet.this.getType(SmsSheet.this.getElementVal(typeCell, false));
                if (type == FlowType.Expense) {
                    return CategoryType.Expense;
                } else if (type == FlowType.Profit) {
                    return CategoryType.Profit;
                } else {
                    return null;
                }
            }
        };
        return categoryNameEditor.renameCategory(oldCategory, newCategory);
    }
}
