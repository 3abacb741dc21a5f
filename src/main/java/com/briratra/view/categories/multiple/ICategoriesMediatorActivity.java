/*
 * Extends the selection callback with methods to register and unregister further selection
 * listeners.
 */
package com.briratra.view.categories.multiple;

public interface ICategoriesMediatorActivity extends ICategoriesSelectListener {
    void registerCategoriesSelectListener(ICategoriesSelectListener listener);
    void unregisterCategoriesSelectListener(ICategoriesSelectListener listener);
}
