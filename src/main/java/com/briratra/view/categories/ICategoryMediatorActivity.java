/*
 * Host activity that receives category selections and lets other listeners register or unregister.
 */
package com.briratra.view.categories;

public interface ICategoryMediatorActivity extends ICategorySelectListener {
    void registerCategorySelectListener(ICategorySelectListener callBack);
    void unregisterCategorySelectListener(ICategorySelectListener callBack);
}
