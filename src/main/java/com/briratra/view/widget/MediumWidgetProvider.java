/*
 * Lets WidgetBase find only the medium widget instances when it refreshes on an update broadcast.
 */
package com.briratra.view.widget;

import android.content.ComponentName;
import android.content.Context;

public class MediumWidgetProvider extends WidgetBase {

    @Override
    protected ComponentName getWidgetName(Context context) {
        return new ComponentName(context, MediumWidgetProvider.class);
    }
}
