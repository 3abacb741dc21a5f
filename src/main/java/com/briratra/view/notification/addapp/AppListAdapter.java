/*
 * Feeds a RecyclerView with installed launcher apps, doing slow package queries on AsyncTask
 * background threads. The constructor starts LoadTask, whose result becomes both allItems and
 * filteredApps, refreshes the rows and then starts LoadAppNamesTask to fill the appNames cache.
 * applyFilter runs a FilterTask over allItems whose result replaces filteredApps, and a row tap
 * hands the package at that position to AddRuleForAppActivity.addApp. The tasks hold the adapter
 * only weakly and apply their results on the main thread, while the name cache is written from
 * both threads.
 */
package com.briratra.view.notification.addapp;

import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briratra.R;
import com.briratra.model.notification.AppInfoProvider;
import com.briratra.model.notification.dal.entity.AppInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {

    private final FragmentManager fragmentManager;
    private final AppInfoProvider appInfoProvider;
    private final AddRuleForAppActivity addRuleForAppActivity;
    /**
     * Replaced as a whole by LoadTask rather than mutated; FilterTask relies on this by comparing
     * references.
     */
    private List<ApplicationInfo> allItems;
    /**
     * The list rows bind to; every adapter position indexes into it.
     */
    private List<ApplicationInfo> filteredApps;
    /**
     * The last requested query, already lowercased; the empty string means no filtering.
     */
    private String currentFilter = "";
    private Map<String, String> appNames; // package name -> application name

    AppListAdapter(AddRuleForAppActivity addRuleForAppActivity, FragmentManager fragmentManager) {
        this.addRuleForAppActivity = addRuleForAppActivity;
        this.appInfoProvider = new AppInfoProvider(addRuleForAppActivity);
        this.fragmentManager = fragmentManager;
        allItems = new ArrayList<>();
        filteredApps = new ArrayList<>();
        // Synchronized because loadAppNames fills it on a background thread while row binding
        // writes to it on the main thread.
        appNames = Collections.synchronizedMap(new HashMap<>());
        loadAppsAsync();
    }

    private void addRuleForApp(int itemIndex) {
        ApplicationInfo item = filteredApps.get(itemIndex);
        addRuleForAppActivity.addApp(item.packageName);
    }

    /**
     * A click can arrive after filteredApps was swapped for a shorter list, so the position is
     * checked against the current size.
     */
    private boolean canPerformAction(int position) {
        return filteredApps.size() > position;
    }

    /**
     * Runs on a background thread. The query is lowercased by applyFilter and the name is
     * lowercased here, so "cam" matches "Camera". Names missing from the cache are fetched without
     * being stored, and apps with no name are left out.
     */
    private List<ApplicationInfo> filterApps(String query) {
        if (query.length() == 0)
            return new ArrayList<>(allItems);
        List<ApplicationInfo> result = new ArrayList<>();
        for (ApplicationInfo item : allItems) {
            String name = appNames.get(item.packageName);
            if (name == null)
                name = appInfoProvider.getAppName(item, item.packageName);
            if (name == null)
                continue;
            if (name.toLowerCase().contains(query))
                result.add(item);
        }
        return result;
    }

    private void loadAppNames() {
        // Iterates allItems, so it only has work to do after LoadTask has delivered the list.
        for (ApplicationInfo info : allItems) {
            if (info.packageName == null || info.packageName.length() == 0)
                continue;
            String name = appInfoProvider.getAppName(info, info.packageName);
            appNames.put(info.packageName, name);
        }
    }

    private List<ApplicationInfo> loadApps() {
        return appInfoProvider.getInstalledAppsWithLauncher();
    }

    private void loadAppsAsync() {
        new LoadTask(this).execute();
    }

    private void loadNamesAsync() {
        new LoadAppNamesTask(this).execute();
    }

    public void applyFilter(String rawQuery) {
        // Lowercasing here makes "Cam" and "cam" the same query for the check below.
        String query = rawQuery.toLowerCase();
        // A repeated query does nothing. currentFilter changes before the FilterTask finishes, so a
        // query equal to a pending one is also skipped.
        if (currentFilter.equals(query))
            return;
        currentFilter = query;
        new FilterTask(this, query).execute();
    }

    @Override
    public int getItemCount() {
        // Zero until LoadTask delivers the app list.
        return filteredApps.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final ApplicationInfo item = filteredApps.get(position);
        holder.update(item, appInfoProvider, appNames);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_list_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Holds the adapter through a WeakReference so a pending task does not keep it, and through it
     * the activity, in memory. If the adapter has been collected, the background step returns null
     * and the result step is skipped. doAction runs in the background and onPostExecute(adapter,
     * res) on the main thread.
     */
    abstract static class AppAdapterBaseTask<Res> extends AsyncTask<Void, Void, Res> {

        private final WeakReference<AppListAdapter> adapterPtr;

        AppAdapterBaseTask(AppListAdapter adapter) {
            adapterPtr = new WeakReference<>(adapter);
        }

        @Override
        protected Res doInBackground(Void... params) {
            AppListAdapter adapter = adapterPtr.get();
            if (adapter == null)
                return null;
            return doAction(adapter);
        }

        protected abstract Res doAction(AppListAdapter adapter);

        @Override
        protected void onPostExecute(Res res) {
            AppListAdapter adapter = adapterPtr.get();
            if (adapter == null)
                return;
            onPostExecute(adapter, res);
        }

        protected abstract void onPostExecute(AppListAdapter adapter, Res res);
    }

    /**
     * Narrows the base task to work that yields an app list: provideApps computes it in the
     * background and notifyAdapter applies it on the main thread.
     */
    abstract static class AppAdapterTask extends AppAdapterBaseTask<List<ApplicationInfo>> {
        AppAdapterTask(AppListAdapter adapter) {
            super(adapter);
        }

        @Override
        protected List<ApplicationInfo> doAction(AppListAdapter adapter) {
            return provideApps(adapter);
        }

        @Override
        protected void onPostExecute(AppListAdapter adapter, List<ApplicationInfo> list) {
            notifyAdapter(adapter, list);
        }

        protected abstract void notifyAdapter(AppListAdapter adapter, List<ApplicationInfo> list);

        protected abstract List<ApplicationInfo> provideApps(AppListAdapter adapter);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        final TextView idView;
        final TextView contentView;
        final ImageView iconView;

        @SuppressWarnings("unused")
        public AppInfo item;

        ViewHolder(View view) {
            super(view);
            idView = view.findViewById(R.id.id);
            contentView = view.findViewById(R.id.content);
            this.iconView = view.findViewById(R.id.appIcon);
        }

        private void update(ApplicationInfo item, AppInfoProvider appInfoProvider, Map<String, String> appNames) {
            updateForApp(item, appInfoProvider, appNames);
            // The position is read when the click happens, not when the row was bound, so rows
            // moved by a later refresh still map to the right app; NO_POSITION means the row is no
            // longer laid out.
            itemView.setOnClickListener((View v) -> {
                final int adapterPosition = getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION || !canPerformAction(adapterPosition))
                    return;
                addRuleForApp(adapterPosition);
            });
        }

        /**
         * Fills the cache on first bind, so names show even before LoadAppNamesTask finishes; only
         * idView gets text.
         */
        private void updateForApp(ApplicationInfo item, AppInfoProvider appInfoProvider, Map<String, String> appNames) {
            String name = appNames.get(item.packageName);
            if (name == null) {
                name = appInfoProvider.getAppName(item, item.packageName);
                appNames.put(item.packageName, name);
            }
            idView.setText(name);
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(appInfoProvider.getIcon(item));
        }
    }

    static class FilterTask extends AppAdapterTask {
        private final String filter;
        private final List<ApplicationInfo> source;

        FilterTask(AppListAdapter adapter, String filter) {
            super(adapter);
            this.filter = filter;
            // Captured on the main thread when the task is created, as a marker of which app list
            // the filter ran over.
            this.source = adapter.allItems;
        }

        @Override
        protected void notifyAdapter(AppListAdapter adapter, List<ApplicationInfo> list) {
            // A result computed before the app list was delivered is replaced by a new run.
            if (adapter.allItems != source) {
                // Reruns only if no newer query has replaced this one. For example, "ca" typed
                // before loading ends is filtered over the empty list, so when that result arrives
                // allItems has changed and "ca" runs again over the loaded apps.
                if (filter.equals(adapter.currentFilter))
                    new FilterTask(adapter, filter).execute();
                return;
            }
            // execute() uses AsyncTask's serial executor, so filter results arrive in the order
            // the queries were made and the latest query is applied last.
            adapter.filteredApps = list;
            adapter.notifyDataSetChanged();
        }

        @Override
        protected List<ApplicationInfo> provideApps(AppListAdapter adapter) {
            return adapter.filterApps(filter);
        }
    }

    static class LoadAppNamesTask extends AppAdapterBaseTask<Void> {

        LoadAppNamesTask(AppListAdapter adapter) {
            super(adapter);
        }

        @Override
        protected Void doAction(AppListAdapter adapter) {
            // Runs in the background; the main thread only redraws once the cache is full.
            adapter.loadAppNames();
            return null;
        }

        @Override
        protected void onPostExecute(AppListAdapter adapter, Void aVoid) {
            adapter.notifyDataSetChanged();
        }
    }

    static class LoadTask extends AppAdapterTask {
        LoadTask(AppListAdapter adapter) {
            super(adapter);
        }

        @Override
        protected void notifyAdapter(AppListAdapter adapter, List<ApplicationInfo> list) {
            // Both fields point to the same list; later filtering builds new lists instead of
            // changing it.
            adapter.allItems = list;
            adapter.filteredApps = list;
            adapter.notifyDataSetChanged();
            // Started only now because loadAppNames walks allItems, which was empty until this
            // point.
            adapter.loadNamesAsync();
        }

        @Override
        protected List<ApplicationInfo> provideApps(AppListAdapter adapter) {
            return adapter.loadApps();
        }
    }
}
