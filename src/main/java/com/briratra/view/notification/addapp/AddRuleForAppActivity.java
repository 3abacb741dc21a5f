/*
 * Shows the installed launcher apps with a search box in the action bar and, when one is tapped,
 * stores its package through NotificationsStorageManager.addMonitoringApp and closes. The
 * RecyclerView is looked up in onCreate, but the AppListAdapter is built and attached in onResume,
 * so each resume starts a fresh asynchronous load. Every change of search text is passed on to
 * whichever adapter is current.
 */
package com.briratra.view.notification.addapp;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briratra.R;
import com.briratra.model.notification.dal.NotificationsStorageManager;
import com.briratra.model.utils.FileLogger;
import com.briratra.view.StyledActivity;

public class AddRuleForAppActivity extends StyledActivity {

    public static int AddRuleRequest = 777;
    private AppListAdapter adapter;
    private RecyclerView list;

    /**
     * The adapter is null until the first onResume, so any text typed before then is dropped.
     */
    private void filterApplications(String str) {
        if (adapter != null)
            adapter.applyFilter(str);
    }

    private void initList() {
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AppListAdapter(this, getSupportFragmentManager());
        list.setAdapter(adapter);
    }

    /**
     * Called by the adapter when a row is tapped; finish() closes the screen, so one opening adds
     * one app.
     */
    public void addApp(String packageName) {
        new NotificationsStorageManager(this).addMonitoringApp(packageName);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_rule_for_app);
        // Only the view is found here; its adapter and layout manager are set in onResume through
        // initList.
        list = findViewById(R.id.list);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        FileLogger.logCall();
        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        if (item == null) {
            FileLogger.logMessage("Search item is null!");
            // Returning false keeps the menu from being shown when the search item or its action
            // view is missing.
            return false;
        }
        SearchView sv = (SearchView) item.getActionView();
        if (sv == null) {
            FileLogger.logMessage("Search view is null!!!");
            return false;
        }
        FileLogger.logMessage("Init done");
        // Submitting does nothing extra; filtering happens live on each text change.
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                filterApplications(s);
                // Returning false leaves the SearchView's default handling in place after
                // filtering.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_search) {
            // Consumes the search item's selection so the superclass does not handle it.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new adapter starts with no filter, so text still in the search box is not applied
        // again until it changes.
        initList();
    }
}
