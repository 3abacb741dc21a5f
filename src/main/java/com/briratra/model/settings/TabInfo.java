/*
 * Stores which tabs are shown, whether each is enabled, and in what order, and converts that list
 * to and from a JSON array. Reading parses each object into a TabInfo and drops entries that fail
 * to parse. It then sorts by stored position, and normalizeList appends every default tab type not
 * yet present and renumbers positions from zero. Writing emits one object per tab with its type
 * name, enabled flag and position. The SaleReceipts default is included only when
 * DataFile.isRussianLanguage is true for the given language.
 */
package com.briratra.model.settings;

import com.briratra.model.data.xlsx.DataFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabInfo {

    /**
     * JSON key names; changing them makes stored entries unreadable, so every tab would come back
     * as a default.
     */
    private static final String TypeKey = "type";
    private static final String IsEnabledKey = "is_enabled";
    private static final String PositionKey = "position";

    private final TabType type;
    private boolean isEnabled;
    private int position;

    public TabInfo(TabType type, boolean isEnabled, int position){
        this.type = type;
        this.isEnabled = isEnabled;
        this.position = position;
    }

    /**
     * Returns null instead of throwing when a key is missing or mistyped, or when the type name
     * matches no TabType constant (valueOf throws IllegalArgumentException), so one bad entry does
     * not discard the rest.
     */
    private static TabInfo deSerialize(JSONObject object){
        try {
            String type = object.getString(TypeKey);
            return new TabInfo(
                    TabType.valueOf(type),
                    object.getBoolean(IsEnabledKey),
                    object.getInt(PositionKey));
        } catch (JSONException|IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Malformed JSON leaves only the entries read before the failure, possibly none; normalization
     * still runs, so the result always holds every default tab.
     */
    public static List<TabInfo> deSerialize(String json, String language) {
        List<TabInfo> tabInfoList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++){
                JSONObject object = array.getJSONObject(i);
                TabInfo tabInfo = deSerialize(object);
                if (tabInfo != null)
                    tabInfoList.add(tabInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Collections.sort is stable, so entries with equal stored positions keep their order from
        // the JSON array.
        Collections.sort(tabInfoList, new Comparator<TabInfo>() {
            @Override
            public int compare(TabInfo o1, TabInfo o2) {
                return o1.position - o2.position;
            }
        });

        // Positions are rewritten here, so the stored numbers only decide the order, not the final
        // values.
        normalizeList(tabInfoList, DataFile.isRussianLanguage(language));
        return tabInfoList;
    }

    /**
     * Positions here are provisional; normalizeList overwrites them with the index each default
     * ends up at.
     */
    private static List<TabInfo> getDefaultTabsState(boolean isRussianLanguage) {
        List<TabInfo> tabsState = new ArrayList<>();
        int savedTabNumber = 0;
        tabsState.add(new TabInfo(TabType.Expense, true, savedTabNumber++));
        tabsState.add(new TabInfo(TabType.Profit, true, savedTabNumber++));
        tabsState.add(new TabInfo(TabType.Transfer, true, savedTabNumber++));
        tabsState.add(new TabInfo(TabType.Debt, true, savedTabNumber++));
        tabsState.add(new TabInfo(TabType.History, true,  savedTabNumber++));
        tabsState.add(new TabInfo(TabType.Cloud, true, savedTabNumber++));
        tabsState.add(new TabInfo(TabType.Sms, true, savedTabNumber++));
        tabsState.add(new TabInfo(TabType.Reports, true, savedTabNumber++));
        if (isRussianLanguage) {
            tabsState.add(new TabInfo(TabType.SaleReceipts, true, savedTabNumber));
        }
        return tabsState;
    }

    /**
     * Only the first previousSize entries, those read from storage, are searched, so defaults
     * appended during the loop are not rescanned. Saved types outside the default set, such as
     * SaleReceipts for a non-Russian language, are kept. Example: saved [History, Expense] with a
     * non-Russian language gives History 0 and Expense 1, then Profit, Transfer, Debt, Cloud, Sms
     * and Reports at 2 to 7.
     */
    private static void normalizeList(List<TabInfo> tabInfoList, boolean isRussianLanguage) {
        List<TabInfo> defaultTabsState  = getDefaultTabsState(isRussianLanguage);
        int previousSize = tabInfoList.size();
        for (TabInfo defaultTabInfo : defaultTabsState) {
            boolean isFound = false;
            for (int i = 0; i < previousSize; i++) {
                TabInfo savedTabInfo = tabInfoList.get(i);
                if (savedTabInfo.type == defaultTabInfo.type) {
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {
                defaultTabInfo.setPosition(tabInfoList.size());
                tabInfoList.add(defaultTabInfo);
            }
        }

        // Renumbers 0..n-1 in list order, closing gaps and duplicates left in the stored
        // positions.
        for (int i = 0; i < tabInfoList.size(); i++) {
            tabInfoList.get(i).setPosition(i);
        }
    }

    public static String serialize(List<TabInfo> tabsInfo) {
        JSONArray array = new JSONArray();
        for (TabInfo info : tabsInfo) {
            array.put(serialize(info));
        }
        return array.toString();
    }

    /**
     * A JSONException is only logged, so the object may lack later keys, and deSerialize would
     * drop that entry when it is read back.
     */
    private static JSONObject serialize(TabInfo tabInfo){
        JSONObject object = new JSONObject();
        try {
            object.put(TypeKey, tabInfo.type.name());
            object.put(IsEnabledKey, tabInfo.isEnabled);
            object.put(PositionKey, tabInfo.position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Compares type, enabled flag and position, so two entries for the same tab at different
     * positions are unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || !(obj instanceof TabInfo)) return false;
        TabInfo otherSavedState = (TabInfo) obj;
        return type == otherSavedState.type
                && isEnabled == otherSavedState.isEnabled
                && position == otherSavedState.position;
    }

    public int getPosition() {
        return position;
    }

    public TabType getType() {
        return type;
    }

    public boolean isEnabled(){
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
