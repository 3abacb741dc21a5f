/*
 * Renames categories and subcategories by rewriting the name cells of matching sheet rows, with
 * each new name added to the shared string table. The public methods take a path depending on
 * whether both arguments are Subcategory objects, check the names, and then scan rows from index
 * 1, leaving row 0 alone. A row matches when its category cell equals the old name ignoring case
 * and getCategoryType for that row equals the expected type. Subcategory matches also compare the
 * subcategory column. The returned CategoryBase is the old value when a rename is refused, and the
 * new one otherwise.
 */
package com.briratra.model.data.xlsx.sheet;

import com.briratra.MofixException;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.categories.Category;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.data.xlsx.categories.CategoryType;
import com.briratra.model.data.xlsx.categories.Subcategory;
import com.briratra.model.data.xlsx.sheet.categories.CategoriesSheet;

public abstract class CategoryNameEditor {
    private int categoryColumn;
    private int subcategoryColumn;
    private XlsxSheet sheet;
    private final DataFile dataFile;

    public CategoryNameEditor(int categoryColumn, int subcategoryColumn, XlsxSheet sheet, DataFile dataFile) {
        this.categoryColumn = categoryColumn;
        this.subcategoryColumn = subcategoryColumn;
        this.sheet = sheet;
        this.dataFile = dataFile;
    }

    /**
     * With a null value the cell carries only the default style, with no type or value; otherwise
     * it is typed "s" and its value is the string index returned by addString.
     */
    private Cell createDefaultStyleCell(String val) {
        Cell cell = new Cell(sheet.getDefaultStyle());
        if (val != null) {
            cell.setType("s");
            cell.setValue(String.valueOf(dataFile.getStrings().addString(val)));
        }
        return cell;
    }

    private String getStringCellValue(int rowInd, int colInd) {
        Cell cell = sheet.getCell(rowInd, colInd);
        return dataFile.getElementVal(cell, false);
    }

    private boolean isCellHasTheSameValue(String value, int colInd, int rowInd) {
        return getStringCellValue(rowInd, colInd).equalsIgnoreCase(value);
    }

    private boolean isNameCorrect(String name) {
        return name != null && !name.equals("");
    }

    private boolean isRowCorrespondsCategory(int row, String category, CategoryType categoryType) {
        return isCellHasTheSameValue(category, categoryColumn, row) && categoryType == getCategoryType(row);
    }

    private boolean isRowCorrespondsSubcategory(int row, Subcategory subcategory) {
        return isRowCorrespondsCategory(row, subcategory.getParentCategory(), subcategory.getCategoryType())
                && isCellHasTheSameValue(subcategory.getName(), subcategoryColumn, row);
    }

    private boolean isSubcategoriesNamesCorrect(Subcategory oldSubcategory, Subcategory newSubcategory) {
        return namesCorrectForRename(oldSubcategory.getParentCategory(), newSubcategory.getParentCategory())
                && namesCorrectForRename(oldSubcategory.getName(), newSubcategory.getName());
    }

    private boolean namesCorrectForRename(String oldCategoryName, String newCategoryName) {
        return isNameCorrect(oldCategoryName) && isNameCorrect(newCategoryName);
    }

    /**
     * Returns early when the two subcategories are equal by equals. For each matching row the
     * match is decided before either cell is rewritten, so both columns move together from the old
     * pair to the new one.
     */
    private void renameCategoryAndSubcategory(Subcategory oldSubcategory, Subcategory newSubcategory) {
        if (oldSubcategory.equals(newSubcategory)) {
            return;
        }
        for (int i = 1; i < sheet.getRowCount(); i++) {
            if (isRowCorrespondsSubcategory(i, oldSubcategory)) {
                resetNameCell(i, subcategoryColumn, newSubcategory.getName());
                resetNameCell(i, categoryColumn, newSubcategory.getParentCategory());
            }
        }
    }

    /**
     * Returns a Category with the old name when either name is null or empty or when the names are
     * identical, and with the new name otherwise. The identity check is case-sensitive while row
     * matching ignores case, so renaming "Food" to "food" still rewrites rows holding "FOOD" or
     * "food".
     */
    private CategoryBase renameCategoryOnly(String category, String newCategory, CategoryType categoryType) {
        if (!namesCorrectForRename(category, newCategory) || category.equals(newCategory)) {
            return new Category(category, categoryType, 0, 0);
        }
        for (int i = 1; i < sheet.getRowCount(); i++) {
            if (isRowCorrespondsCategory(i, category, categoryType)) {
                resetNameCell(i, categoryColumn, newCategory);
            }
        }
        return new Category(newCategory, categoryType, 0, 0);
    }

    /**
     * Same parent: only the subcategory column changes. Different parent: both columns are
     * rewritten in rows holding the old pair.
     */
    private CategoryBase renameSubcategory(Subcategory oldSubcategory, Subcategory newSubcategory) {
        if (!isSubcategoriesNamesCorrect(oldSubcategory, newSubcategory)) {
            return oldSubcategory;
        } else if (oldSubcategory.getParentCategory().equals(newSubcategory.getParentCategory())) {
            renameSubcategoryOnly(oldSubcategory, newSubcategory);
        } else {
            renameCategoryAndSubcategory(oldSubcategory, newSubcategory);
        }
        return newSubcategory;
    }

    /**
     * When the parent changes, the categories sheet has the new pair added before the old entry is
     * deleted, instead of cells being rewritten row by row; other cases behave as in
     * renameSubcategory.
     */
    private CategoryBase renameSubcategoryInCategoriesSheet(Subcategory oldSubcategory, Subcategory newSubcategory, CategoriesSheet categoriesSheet) throws MofixException {
        if (!isSubcategoriesNamesCorrect(oldSubcategory, newSubcategory)) {
            return oldSubcategory;
        } else if (oldSubcategory.getParentCategory().equals(newSubcategory.getParentCategory())) {
            renameSubcategoryOnly(oldSubcategory, newSubcategory);
        } else {
            categoriesSheet.addCategory(newSubcategory.getParentCategory(), newSubcategory.getName());
            categoriesSheet.deleteCategoryOnly(oldSubcategory);
        }
        return newSubcategory;
    }

    /**
     * The name comparison is case-sensitive, so a change in letter case alone still rewrites the
     * cells.
     */
    private void renameSubcategoryOnly(Subcategory oldSubcategory, Subcategory newSubcategory) {
        if (oldSubcategory.getName().equals(newSubcategory.getName())) {
            return;
        }
        for (int i = 1; i < sheet.getRowCount(); i++) {
            if (isRowCorrespondsSubcategory(i, oldSubcategory)) {
                resetNameCell(i, subcategoryColumn, newSubcategory.getName());
            }
        }
    }

    /**
     * The new cell always takes the sheet's default style, never the style of the cell it
     * replaces.
     */
    private void resetNameCell(int rowInd, int cellInd, String value) {
        Cell cell = createDefaultStyleCell(value);
        sheet.setCell(cell, rowInd, cellInd);
    }


    protected Cell createCell(String val, String style) {
        Cell cell = new Cell(style);
        if (val != null) {
            cell.setType("s");
            cell.setValue(String.valueOf(dataFile.getStrings().addString(val)));
        }
        return cell;
    }

    protected abstract CategoryType getCategoryType(int row);

    /**
     * A null argument returns oldCategory unchanged, even when that is null. Only a pair of
     * Subcategory objects takes the subcategory path. Any other mix renames by name using the old
     * category's type, so renaming a Subcategory to a Category treats both as top-level names.
     */
    public CategoryBase renameCategory(CategoryBase oldCategory, CategoryBase newCategory) {
        if (oldCategory == null || newCategory == null) {
            return oldCategory;
        } else if (oldCategory instanceof Subcategory && newCategory instanceof Subcategory) {
            return renameSubcategory((Subcategory) oldCategory, (Subcategory) newCategory);
        } else {
            return renameCategoryOnly(oldCategory.getName(), newCategory.getName(), oldCategory.getCategoryType());
        }
    }

    /**
     * Uses the same dispatch as renameCategory; only a subcategory moving to another parent goes
     * through the categories sheet, which may throw.
     */
    public CategoryBase renameCategoryInCategoriesSheet(CategoryBase oldCategory, CategoryBase newCategory, CategoriesSheet categoriesSheet) throws MofixException {
        if (oldCategory == null || newCategory == null) {
            return oldCategory;
        } else if (oldCategory instanceof Subcategory && newCategory instanceof Subcategory) {
            return renameSubcategoryInCategoriesSheet((Subcategory) oldCategory, (Subcategory) newCategory, categoriesSheet);
        } else {
            return renameCategoryOnly(oldCategory.getName(), newCategory.getName(), oldCategory.getCategoryType());
        }
    }
}
