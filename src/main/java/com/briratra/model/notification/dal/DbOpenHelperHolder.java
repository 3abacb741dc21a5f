/*
 * Gives subclasses lazy access to the shared DbOpenHelper, together with the Context they were
 * built with. close() closes the helper and clears the reference, so the next getOpenHelper call
 * fetches it again from DbOpenHelper.getInstance.
 */
package com.briratra.model.notification.dal;

import android.content.Context;

public class DbOpenHelperHolder {
    private DbOpenHelper openHelper;
    private final Context context;

    public DbOpenHelperHolder(Context context) {
        this.context = context;
    }

    public void close() {
        if (openHelper == null)
            return;
        openHelper.close();
        openHelper = null;
    }

    Context getContext() {
        return context;
    }

    protected DbOpenHelper getOpenHelper() {
        if (openHelper == null)
            openHelper = DbOpenHelper.getInstance(context);
        return openHelper;
    }
}
