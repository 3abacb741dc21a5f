/*
 * Loads every SMS once in the constructor and groups the messages by sender, then exposes the
 * groups as an expandable list. Each group is a sender string, and each child is an Sms in that
 * sender's list. Group order comes from SmsSorter.sortSmsByDate, and every position lookup goes
 * through keys into map. Subclasses swap row layouts through the two protected id hooks, and those
 * layouts must keep the textGroup and textItem views.
 */
package com.briratra.view.sms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.briratra.R;
import com.briratra.model.sms.Sms;
import com.briratra.model.sms.SmsProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class SmsAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Maps each sender to its messages, in the order the provider returned them.
     */
    private HashMap<String, ArrayList<Sms>> map;
    /**
     * Index i of this list is group position i.
     */
    private List<String> keys;

    public SmsAdapter(Context context) {
        this.context = context;
        map = new HashMap<>();
        SmsProvider smsProvider = new SmsProvider();
        smsProvider.open(context, false);
        // hasSms guards the empty case so the do-while body does not run with no messages; the
        // loop then advances until moveToNext returns false.
        if (smsProvider.hasSms()) {
            do {
                Sms sms = smsProvider.getSms();
                // Null messages are skipped and create no sender group.
                if (sms != null) {
                    ArrayList<Sms> listForSender = map.get(sms.getSender());
                    if (listForSender == null) {
                        listForSender = new ArrayList<>();
                        map.put(sms.getSender(), listForSender);
                    }
                    listForSender.add(sms);
                }
            } while (smsProvider.moveToNext());
        }
        smsProvider.close();
        keys = new SmsSorter().sortSmsByDate(map);
    }

    @Override
    public Sms getChild(int groupPosition, int childPosition) {
        // Positions come from the list view, which bounds them by getGroupCount and
        // getChildrenCount.
        return map.get(keys.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Group 2, child 5 gives id 2005.
        return groupPosition * 1000 + childPosition;
    }

    protected int getChildElementViewId() {
        return R.layout.list_item_view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Sms sms = getChild(groupPosition, childPosition);
        // A row is inflated only when no reused view is offered; a reused one is just rebound with
        // the new body.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(getChildElementViewId(), null);
        }
        TextView smsBodyView = (TextView) convertView.findViewById(R.id.textItem);
        smsBodyView.setText(sms.getBody());
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<Sms> smsGroup = map.get(keys.get(groupPosition));
        if (smsGroup != null) {
            return smsGroup.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return keys.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return keys.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    protected int getGroupElementViewId() {
        return R.layout.exp_list_group_view;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String group = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(getGroupElementViewId(), null);
        }
        TextView lblListHead = (TextView) convertView.findViewById(R.id.textGroup);
        lblListHead.setText(group);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
