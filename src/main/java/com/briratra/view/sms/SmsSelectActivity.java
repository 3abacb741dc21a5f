/*
 * Base screen that shows SMS in an expandable list. Subclasses supply the layout and adapter, and
 * onCreate wires them together and uses a white background under the light theme.
 */
package com.briratra.view.sms;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.briratra.R;
import com.briratra.model.settings.ThemeType;
import com.briratra.view.MofixBaseActivity;

public abstract class SmsSelectActivity extends MofixBaseActivity {

    ExpandableListView list;

    /**
     * The returned layout must contain a view with id smsExpandableList, or findViewById returns
     * null and setAdapter fails.
     */
    protected abstract int getLayoutId();

    protected abstract BaseExpandableListAdapter createAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        list = (ExpandableListView) findViewById(R.id.smsExpandableList);
        list.setAdapter(createAdapter());
        if (getSettings().getTheme() == ThemeType.AppCompatLight){
            list.setBackgroundColor(Color.WHITE);
        }
    }
}
