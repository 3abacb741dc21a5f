/*
 * Binds a list of TabInfo to card rows, showing a localized name per TabType and a checkbox tied
 * to each tab's enabled flag. A drag reorders the list in place and rewrites every TabInfo
 * position to its index, so list order and stored positions agree when TabsOrderEditActivity reads
 * getTabs to save. Tabs are loaded for the language reported by DataFile.
 */
package com.briratra.view.settings;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.briratra.R;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.settings.SettingsService;
import com.briratra.model.settings.TabInfo;
import com.briratra.model.settings.TabType;
import com.briratra.view.recyclerview.helper.ItemTouchHelperAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabsSettingsAdapter extends RecyclerView.Adapter<TabItemViewHolder> implements ItemTouchHelperAdapter {
    private final Context context;
    private List<TabInfo> tabs;
    /**
     * Maps each TabType to its display string; a type missing from the map gets a null name.
     */
    private final Map<TabType, String> tabNames;

    TabsSettingsAdapter(Context c, SettingsService settings) {
        context = c;
        tabs = settings.getTabs(DataFile.getLanguage(c));
        tabNames = new HashMap<>();
        initTabNames();
    }

    private void initTabNames(){
        tabNames.put(TabType.Expense, context.getString(R.string.tab_expense));
        tabNames.put(TabType.Profit, context.getString(R.string.tab_profit));
        tabNames.put(TabType.Transfer, context.getString(R.string.tab_transfer));
        tabNames.put(TabType.Debt, context.getString(R.string.tab_debt));
        tabNames.put(TabType.History, context.getString(R.string.tab_history));
        tabNames.put(TabType.Cloud, context.getString(R.string.tab_cloud));
        tabNames.put(TabType.Sms, context.getString(R.string.tab_sms));
        tabNames.put(TabType.Reports, context.getString(R.string.tab_reports));
        tabNames.put(TabType.SaleReceipts, context.getString(R.string.tab_sale_receipts));
    }

    @Override
    public long getItemId(int position) {
        // Ids equal the current position, so a row's id changes when it moves.
        return position;
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    /**
     * Returns the live list, including every reorder and enabled change made in the adapter.
     */
    List<TabInfo> getTabs() {
        return tabs;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Log.d(TabsSettingsAdapter.class.getName(), "onItemMoved from " + fromPosition + " -> " + toPosition);
        // Example: for [A,B,C], a move from 0 to 2 removes A to give [B,C], then inserts it at 2
        // to give [B,C,A]; positions become 0, 1 and 2.
        TabInfo t = tabs.get(fromPosition);
        tabs.remove(fromPosition);
        tabs.add(toPosition, t);
        updateTabsState();
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position, SwipeDirection direction) {

    }

    private void updateTabsState(){
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setPosition(i);
        }
    }

    private void initTabView(TabItemViewHolder viewHolder, int position){
        TabInfo tab = tabs.get(position);
        String tabName = tabNames.get(tab.getType());
        viewHolder.tabName.setText(tabName);
        // The listener is cleared before setChecked so that a recycled holder's old listener does
        // not write this row's state onto the tab it was previously bound to.
        viewHolder.enableTab.setOnCheckedChangeListener(null);
        viewHolder.enableTab.setChecked(tab.isEnabled());

        viewHolder.enableTab.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tab.setEnabled(isChecked);
            }
        });

        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling the checkbox fires the listener above, which updates the tab's enabled
                // flag.
                viewHolder.enableTab.setChecked(!tab.isEnabled());
            }
        });
    }

    @Override
    public void onBindViewHolder(TabItemViewHolder holder, int position) {
         initTabView(holder, position);
    }

    @Override
    public TabItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card, parent, false);
        return new TabItemViewHolder(view);
    }
}
