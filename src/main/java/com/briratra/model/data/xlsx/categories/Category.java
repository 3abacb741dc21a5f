/*
 * Holds a top-level category with its list of subcategories. It keeps that list unique by name and
 * points each added subcategory back to itself. Name lookup and the containment test let callers
 * find a subcategory or check whether one belongs here. Equality and totals come from
 * CategoryBase.
 */
package com.briratra.model.data.xlsx.categories;

import java.util.ArrayList;
import java.util.List;

public class Category extends CategoryBase {

    /**
     * The list given to the constructor is stored by reference, so a caller holding it sees what
     * addSubcategory adds or replaces.
     */
    private List<Subcategory> subcategories;

    public Category(String name, CategoryType categoryType, double monthTotal, double budget) {
        this(name, categoryType, monthTotal, budget, new ArrayList<Subcategory>());
    }

    public Category(String name, CategoryType categoryType, double monthTotal, double budget, List<Subcategory> subcategories) {
        super(name, categoryType, monthTotal, budget);
        this.subcategories = subcategories;
    }

    /**
     * Ignores a subcategory with an empty name. Otherwise it copies this category's name, total
     * and budget into the subcategory, then replaces an entry with exactly the same name
     * (case-sensitive) or appends it.
     */
    public void addSubcategory(Subcategory subcategory) {
        if (subcategory.getName().equals("")) {
            return;
        }
        subcategory.setParentCategory(this);
        int sameIndex = -1;
        for (int i = 0; i < subcategories.size(); i++) {
            if (subcategories.get(i).name.equals(subcategory.name)) {
                sameIndex = i;
                break;
            }
        }
        if (sameIndex > -1) {
            subcategories.set(sameIndex, subcategory);
        } else {
            subcategories.add(subcategory);
        }
    }

    /**
     * True only for a Subcategory whose parent name equals this name ignoring case; the type is
     * not compared, and a Category never contains another Category.
     */
    @Override
    public boolean containsCategory(CategoryBase category) {
        if (category instanceof Subcategory) {
            Subcategory subcategory = (Subcategory) category;
            return subcategory.getParentCategory().equalsIgnoreCase(this.name);
        }
        return false;
    }

    /**
     * A Category never equals a Subcategory, even with the same name and type.
     */
    @Override
    public boolean equals(CategoryBase categoryBase) {
        if (!(categoryBase instanceof Category)) {
            return false;
        }
        return super.equals(categoryBase);
    }

    public List<Subcategory> getSubcategories() {
        return subcategories;
    }

    /**
     * Matches ignoring case, unlike addSubcategory, and returns the first hit or null.
     */
    public Subcategory getSubcategoryByName(String name) {
        for (Subcategory subcategory : subcategories) {
            if (subcategory.getName().equalsIgnoreCase(name)) {
                return subcategory;
            }
        }
        return null;
    }
}
