package com.briratra.view.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.briratra.AppStart;
import com.briratra.R;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.settings.TabType;
import com.briratra.view.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * After a save the widget shows the accounts (total and ListService rows from the cache
 * the app fills in the background), and its buttons open MainActivity on their tab.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Rule public TemporaryFolder storage = new TemporaryFolder();

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void widgetShowsSavedAccountsAndItsButtonOpensTheTab() throws Exception {
        AppStart.mountStorage(storage.getRoot());
        MainActivity activity = AppStart.start().get();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(activity));
        int widgetId = widgets.createWidget(MofixWidgetProvider.class, R.layout.widget);

        DataFile dataFile = DataFile.getInstance(activity);
        dataFile.addAccount("Card", 250);
        dataFile.saveAndUpdate(activity);
        // the cache is written and the widget told on a thread of the app's own
        for (int i = 0; i < 200 && !text(widgets.getViewFor(widgetId), R.id.widgetTotalBalance)
                .equals("250.00"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("250.00", text(widgets.getViewFor(widgetId), R.id.widgetTotalBalance));

        Intent list = new Intent(activity, ListService.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(ListService.class, list)
                .create().get().onGetViewFactory(list);
        rows.onCreate();
        assertEquals(2, rows.getCount());
        View card = rows.getViewAt(1).apply(activity, null);
        assertEquals("Card 250.00", text(card, R.id.textViewField2) + " " + text(card, R.id.textViewBalance));

        widgets.getViewFor(widgetId).findViewById(R.id.imageButtonDebt).performClick();
        ShadowLooper.idleMainLooper();
        Intent open = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        MainActivity onTab = AppStart.launch(open).get();
        assertEquals(TabType.Debt.ordinal(), onTab.getSupportActionBar().getSelectedNavigationIndex());
    }
}
