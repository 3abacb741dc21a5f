/*
 * Runs each sheet upgrader on an opened data file and saves the file once if any of them changed
 * it. Save failures are printed and not passed on to the caller.
 */
package com.briratra.model.data.xlsx.update;

import android.content.Context;

import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.XlsxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Updater {
    private final Context context;

    public Updater(Context context) {
        // The application context is kept instead of the passed one, so the updater does not hold
        // a shorter-lived context alive.
        this.context = context.getApplicationContext();
    }

    /**
     * A new list in fixed order: SMS, profit, expense, then accounts.
     */
    private List<SheetUpdater> getUpdaters() {
        List<SheetUpdater> updaters = new ArrayList<>();
        updaters.add(new SmsUpdater());
        updaters.add(new ProfitUpdater());
        updaters.add(new ExpenseUpdater());
        updaters.add(new AccountsUpdater());
        return updaters;
    }

    public void update(DataFile df) {
        boolean fileWasModified = false;
        List<SheetUpdater> updaters = getUpdaters();
        // Each updater runs even after an earlier one reports a change, because its result is
        // stored before being combined.
        for (SheetUpdater u : updaters) {
            boolean fileWasModifiedCurrent = u.update(df);
            fileWasModified = fileWasModified || fileWasModifiedCurrent;
        }
        if (fileWasModified) {
            try {
                // Headers may have been added, so the accounts sheet finds its columns again
                // before its save rewrites the balance column.
                df.getSheetAccounts().refresh();
                df.save(context);
            } catch (IOException | XlsxException e) {
                // The error is only printed, so update returns normally even when the save failed.
                e.printStackTrace();
            }
        }
    }
}
