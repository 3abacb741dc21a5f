/*
 * Gives the widget list its row factory, built on the application context and the request intent
 * that carries the widget id.
 */
package com.briratra.view.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class ListService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return(new ListItemsFactory(getApplicationContext(),
                intent));
    }

}
