/*
 * Shows a hint screen whose text is a formatted string resource with the app's name as its
 * argument, choosing the pro or regular name from ApplicationInfo.isProFlavor(). Tapping anywhere
 * on the root layout closes the screen. ApplicationInfo here is the project's settings class, not
 * the Android one.
 */
package com.briratra.view.notification.hint;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.briratra.R;
import com.briratra.model.settings.ApplicationInfo;

public class HintActivity extends AppCompatActivity implements View.OnClickListener {

    private String getHintText() {
        return getString(R.string.permission_enable_hint
                , getString(ApplicationInfo.isProFlavor() ? R.string.app_name_pro : R.string.app_name));
    }

    @Override
    public void onClick(View v) {
        // Registered on the whole root layout, so any tap on the screen ends the activity.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hint);

        final TextView textView = this.findViewById(R.id.textViewHint);
        textView.setText(getHintText());

        final View rootLayout = this.findViewById(R.id.hintRootLayout);
        rootLayout.setOnClickListener(this);
    }
}
