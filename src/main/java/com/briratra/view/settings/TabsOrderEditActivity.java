/*
 * Shows the tab list for reordering and enabling, then writes it back to settings. The layout is
 * set before initView because initView looks up views in it. The adapter loads tabs from settings,
 * the ItemTouchHelper with TabsItemTouchCallback turns drags into adapter moves, and the save
 * button stores the adapter's list, updates widgets and finishes.
 */
package com.briratra.view.settings;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briratra.R;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.view.MofixBaseActivity;

public class TabsOrderEditActivity extends MofixBaseActivity {
    private TabsSettingsAdapter adapter;

    private void initAdapter(RecyclerView recyclerView) {
        adapter = new TabsSettingsAdapter(this, getSettings());
        recyclerView.setAdapter(adapter);
        TabsItemTouchCallback itemTouchHelperCallback = new TabsItemTouchCallback(adapter);
        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(recyclerView);
    }

    private void initView(){
        RecyclerView recyclerView = findViewById(R.id.recyclerViewTabs);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(itemAnimator);
        initAdapter(recyclerView);


        View save = findViewById(R.id.buttonSaveTabs);
        save.setOnClickListener(v -> {
            // Guards the save step against an unset adapter, although initAdapter assigns it
            // before this listener is set.
            if (adapter == null)
                return;

            getSettings().setTabs(adapter.getTabs());
            // Widgets are updated right after the new tab list is stored.
            DataFile.updateWidgets(this);
            finish();
        });
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabs_order_edit);
        initView();
    }
}
