/*
 * Lists SMS grouped by sender through SmsAdapter. Tapping a message passes it to
 * ActivityNewTemplate.addSmsTemplate, and the activity then closes. The base SmsSelectActivity
 * supplies list and permissionsChecker, so super.onCreate must run before the listener is attached
 * and SMS permissions are checked.
 */
package com.briratra.view.sms;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.briratra.R;
import com.briratra.model.sms.Sms;
import com.briratra.view.sms.template.ActivityNewTemplate;

public class ActivitySmsList extends SmsSelectActivity {

    @Override
    protected BaseExpandableListAdapter createAdapter() {
        return new SmsAdapter(this);
    }

    private void handleSelectedSms(ExpandableListView parent, int groupPosition, int childPosition) {
        // SmsAdapter returns Sms objects as children, so this cast holds for the adapter built in
        // createAdapter.
        Sms selectedSms = (Sms) parent.getExpandableListAdapter().getChild(
                groupPosition, childPosition);
        ActivityNewTemplate.addSmsTemplate(this, selectedSms);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sms_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list.setOnChildClickListener(createOnChildClickListener());
        permissionsChecker.checkSmsPermissions();
    }

    private ExpandableListView.OnChildClickListener createOnChildClickListener() {
        return new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                handleSelectedSms(parent, groupPosition, childPosition);
                // Returning false reports the click as not consumed; finish has already been
                // requested by this point.
                return false;
            }
        };
    }
}
