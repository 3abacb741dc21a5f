/*
 * Declares one callback: refresh the view, reloading the data file.
 */
package com.briratra.model.data;

public interface IDataFilePresenter {
    void refreshViewWithFileReloading();
}
