/*
 * Converts categories and subcategories to JSON and back. Each object stores the category name
 * under "cat" and the type name under "type", or the text "null" for no type; subcategories also
 * store their own name under "sub". Whether "sub" is present decides which kind is read back.
 * Without a user list, reading builds fresh objects with zero totals and budgets; with one, it
 * returns the matching existing objects, or null when none matches. Public methods catch
 * JSONException, print it and return null, an empty string or a partial list.
 */
package com.briratra.model.data.xlsx.categories;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategorySerializer {

    private static final String SubcategoryField = "sub";
    private static final String CategoryField = "cat";
    private static final String Type = "type";
    /**
     * Written for a null type; reading it back fails CategoryType.valueOf, so the type becomes
     * null and then matches any type in lookups.
     */
    private static final String TypeNull = "null";

    private Category deSerializeCategory(JSONObject jsonObject) throws JSONException {
        CategoryType categoryType = getCategoryType(jsonObject.getString(Type));
        String name = jsonObject.getString(CategoryField);
        return new Category(name, categoryType, 0, 0);
    }

    /**
     * An empty user list gives null at once; otherwise the name must match exactly and the type
     * must match unless it is null.
     */
    private Category deSerializeCategory(JSONObject jsonObject, List<Category> userCategories) throws JSONException {
        if (userCategories.size() == 0) {
            return null;
        }
        String name = jsonObject.getString(CategoryField);
        CategoryType categoryType = getCategoryType(jsonObject.getString(Type));
        return getCategoryByName(name, categoryType, userCategories);
    }

    private Subcategory deSerializeSubcategory(JSONObject jsonObject) throws JSONException {
        String parentName = jsonObject.getString(CategoryField);
        String name = jsonObject.getString(SubcategoryField);
        CategoryType categoryType = getCategoryType(jsonObject.getString(Type));
        return new Subcategory(parentName, categoryType, name, 0, 0);
    }

    /**
     * Resolves the parent first with the same name and type rules, then the subcategory inside it;
     * any miss gives null.
     */
    private Subcategory deSerializeSubcategory(JSONObject jsonObject, List<Category> userCategories) throws JSONException {
        if (userCategories.size() == 0) {
            return null;
        }

        String parentName = jsonObject.getString(CategoryField);
        String name = jsonObject.getString(SubcategoryField);
        CategoryType categoryType = getCategoryType(jsonObject.getString(Type));

        Category parentCategory = getCategoryByName(parentName, categoryType, userCategories);
        if (parentCategory == null) {
            return null;
        }

        return getSubcategory(name, categoryType, parentCategory);
    }

    /**
     * Name comparison is case-sensitive and the first match wins. A null type accepts any type, so
     * for "type":"null" the first category named, say, Food is returned whatever its type.
     */
    private Category getCategoryByName(String name, CategoryType categoryType, List<Category> categories) {
        for (Category category : categories) {
            if (category.getName().equals(name)) {
                if (categoryType == null) {
                    return category;
                } else {
                    if (categoryType == category.getCategoryType()) {
                        return category;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Any text that is not exactly a constant name maps to null instead of failing, including
     * "null" and a lower-case "expense".
     */
    private CategoryType getCategoryType(String string) {
        try {
            return CategoryType.valueOf(string);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The subcategory name is matched ignoring case through getSubcategoryByName, unlike the exact
     * match used for the parent.
     */
    private Subcategory getSubcategory(String subcategoryName, CategoryType categoryType, Category parentCategory) {
        Subcategory subcategory = parentCategory.getSubcategoryByName(subcategoryName);
        if (subcategory == null) {
            return null;
        }
        if (categoryType == null) {
            return subcategory;
        } else {
            if (categoryType == subcategory.getCategoryType()) {
                return subcategory;
            }
        }
        return null;
    }

    /**
     * The parent's name goes under "cat", so subcategory Lunch of Expense category Food holds cat
     * Food, type Expense and sub Lunch.
     */
    private void serialize(Subcategory subcategory, JSONObject jsonObject) throws JSONException {
        serialize(subcategory.getParentCategory(), subcategory.getCategoryType(), jsonObject);
        jsonObject.put(SubcategoryField, subcategory.getName());
    }

    private void serialize(Category category, JSONObject jsonObject) throws JSONException {
        serialize(category.getName(), category.getCategoryType(), jsonObject);
    }

    private void serialize(String categoryName, CategoryType categoryType, JSONObject jsonObject) throws JSONException {
        jsonObject.put(CategoryField, categoryName);
        jsonObject.put(Type, typeToString(categoryType));
    }

    private void serializeToJsonArray(List<CategoryBase> categoryList, JSONArray jsonArray) throws JSONException {
        for (CategoryBase category : categoryList) {
            JSONObject jsonObject = new JSONObject();
            serializeToJson(category, jsonObject);
            jsonArray.put(jsonObject);
        }
    }

    /**
     * Entries that resolve to null are skipped. A JSONException part-way stops the loop but leaves
     * the earlier entries in categoryList.
     */
    private void tryDeSerializeArray(String category, List<CategoryBase> categoryList, List<Category> userCategories) throws JSONException {
        JSONArray jsonArray = new JSONArray(category);
        for (int i = 0; i < jsonArray.length(); i++) {
            CategoryBase categoryBase = deSerialize(jsonArray.getJSONObject(i), userCategories);
            if (categoryBase != null) {
                categoryList.add(categoryBase);
            }
        }
    }

    /**
     * Null or empty input gives null instead of a parse error.
     */
    private CategoryBase tryToDeSerialize(String category) throws JSONException {
        if (category == null || category.equalsIgnoreCase("")) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(category);
        if (jsonObject.has(SubcategoryField)) {
            return deSerializeSubcategory(jsonObject);
        } else {
            return deSerializeCategory(jsonObject);
        }
    }

    private String typeToString(CategoryType categoryType) {
        return categoryType == null ? TypeNull : categoryType.name();
    }

    public CategoryBase deSerialize(String category) {
        try {
            return tryToDeSerialize(category);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public CategoryBase deSerialize(String category, List<Category> userCategories) {
        try {
            return deSerialize(new JSONObject(category), userCategories);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public CategoryBase deSerialize(JSONObject jsonObject, List<Category> userCategories) throws JSONException {
        if (jsonObject.has(SubcategoryField)) {
            return deSerializeSubcategory(jsonObject, userCategories);
        } else {
            return deSerializeCategory(jsonObject, userCategories);
        }
    }

    /**
     * Malformed input or a bad entry returns the entries read before the failure, which may be an
     * empty list.
     */
    public List<CategoryBase> deSerializeArray(String categories, List<Category> userCategories) {
        List<CategoryBase> resultList = new ArrayList<>();
        try {
            tryDeSerializeArray(categories, resultList, userCategories);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultList;
    }

    /**
     * A null category writes no fields, giving "{}"; an empty string is returned only when writing
     * throws.
     */
    public String serialize(CategoryBase category) {
        JSONObject jsonObject = new JSONObject();
        try {
            serializeToJson(category, jsonObject);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * If writing throws, the result holds only the entries written before the failure.
     */
    public String serialize(List<CategoryBase> categories) {
        JSONArray jsonArray = new JSONArray();

        try {
            serializeToJsonArray(categories, jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonArray.toString();
    }

    /**
     * Any CategoryBase that is not a Category is cast to Subcategory.
     */
    public void serializeToJson(CategoryBase category, JSONObject jsonObject) throws JSONException {
        if(category == null){
            return;
        }

        if(category instanceof Category){
            serialize((Category) category, jsonObject);
        } else {
            serialize((Subcategory) category, jsonObject);
        }
    }
}
