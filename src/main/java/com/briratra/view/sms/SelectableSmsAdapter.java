/*
 * Adds checkboxes to each child and group row of the sender-grouped SMS list. Selection is kept as
 * a map from group position to a set of selected child positions. A group counts as checked only
 * when its set size equals the group's child count, so group state is derived and not stored.
 * Checkbox clicks change the sets and call notifyDataSetChanged, so both kinds of box are redrawn
 * from this state. getSelectedSms turns the sets into Sms objects, and deselectSms removes handled
 * positions.
 */
package com.briratra.view.sms;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.briratra.R;
import com.briratra.model.sms.Sms;

import java.util.HashSet;

class SelectableSmsAdapter extends SmsAdapter {

    /**
     * Sets are created lazily by getChildren, so a group that was touched and then cleared keeps
     * an empty set.
     */
    private SparseArray<HashSet<Integer>> selectedChildren = new SparseArray<>();

    SelectableSmsAdapter(Context context) {
        super(context);
    }

    private void checkWholeGroup(int groupPosition, boolean toCheck) {
        // Nothing to do when the derived group state already matches, which also avoids a needless
        // redraw.
        if (isGroupChecked(groupPosition) == toCheck) {
            return;
        }
        HashSet<Integer> children = getChildren(groupPosition);
        if (toCheck) {
            // Checking adds every position from 0 to count-1; a group of 3 ends with {0,1,2}, size
            // 3, so isGroupChecked becomes true.
            int count = getChildrenCount(groupPosition);
            for (int i = 0; i < count; i++) {
                children.add(i);
            }
        } else {
            children.clear();
        }
        notifyDataSetChanged();
    }

    private HashSet<Integer> getChildren(int groupPosition) {
        HashSet<Integer> children;
        if (selectedChildren.get(groupPosition) == null) {
            // The initial capacity is the child count, which is the most positions a group can
            // hold.
            children = new HashSet<>(getChildrenCount(groupPosition));
            selectedChildren.put(groupPosition, children);
        } else {
            children = selectedChildren.get(groupPosition);
        }
        return children;
    }

    private boolean isChildChecked(int groupPosition, int childPosition) {
        if (isGroupChecked(groupPosition)) {
            return true;
        }
        HashSet<Integer> children = getChildren(groupPosition);
        return children.contains(childPosition);
    }

    private boolean isGroupChecked(int groupPosition) {
        // A group of 4 with 3 selected is unchecked. A group with 0 children and an existing empty
        // set counts as checked, since 0 == 0.
        return selectedChildren.get(groupPosition) != null
                && selectedChildren.get(groupPosition).size() == getChildrenCount(groupPosition);
    }

    private void setChildSelected(int groupPosition, int childPosition, boolean toSelect) {
        HashSet<Integer> children = getChildren(groupPosition);
        // Skipping when the set already agrees avoids a redraw on a click that changes nothing.
        if (children.contains(childPosition) == toSelect) {
            return;
        }
        if (toSelect) {
            // Adding the last child can turn a partial group full, so the views are refreshed to
            // redraw the group checkbox.
            children.add(childPosition);
            notifyDataSetChanged();
        } else {
            // Removing a child from a full group turns the group box off, so a refresh is needed
            // here too.
            children.remove(childPosition);
            notifyDataSetChanged();
        }
    }

    void deselectSms(SparseArray<HashSet<Integer>> sms) {
        // remove ignores positions that are not in the current sets; a group not seen before gets
        // an empty set created.
        for (int i = 0; i < sms.size(); i++) {
            int groupPosition = sms.keyAt(i);
            HashSet<Integer> children = sms.valueAt(i);
            HashSet<Integer> groupChildren = getChildren(groupPosition);
            for (Integer childPosition : children) {
                groupChildren.remove(childPosition);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    protected int getChildElementViewId() {
        return R.layout.list_item_selectable;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        View childView = super
                .getChildView(groupPosition, childPosition, isLastChild, convertView, parent);

        // The selectable child layout must contain an R.id.checkBox view.
        CheckBox checkBox = (CheckBox) childView.findViewById(R.id.checkBox);
        checkBox.setChecked(isChildChecked(groupPosition, childPosition));
        // A new listener is set on each bind because convertView may be reused for another
        // position; it captures this bind's positions.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled when onClick runs, so isChecked is the new state.
                boolean checked = ((CheckBox) v).isChecked();
                setChildSelected(groupPosition, childPosition, checked);
            }
        });
        return childView;
    }

    @Override
    protected int getGroupElementViewId() {
        return R.layout.exp_list_group_selectable;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View groupView = super.getGroupView(groupPosition, isExpanded, convertView, parent);

        CheckBox checkBox = (CheckBox) groupView.findViewById(R.id.checkBox);
        checkBox.setChecked(isGroupChecked(groupPosition));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = ((CheckBox) v).isChecked();
                checkWholeGroup(groupPosition, isChecked);
            }
        });

        return groupView;
    }

    public SparseArray<SparseArray<Sms>> getSelectedSms() {
        // Builds a map from group position to a map of child position to Sms; {2: {0,3}} yields an
        // entry for group 2 holding its children 0 and 3.
        SparseArray<SparseArray<Sms>> smsArray = new SparseArray<>();
        for (int i = 0; i < selectedChildren.size(); i++) {
            SparseArray<Sms> smsGroups = new SparseArray<>();
            int groupPosition = selectedChildren.keyAt(i);
            HashSet<Integer> children = selectedChildren.valueAt(i);
            for (Integer childPosition : children) {
                smsGroups.put(childPosition, getChild(groupPosition, childPosition));
            }
            smsArray.put(groupPosition, smsGroups);
        }
        return smsArray;
    }
}
