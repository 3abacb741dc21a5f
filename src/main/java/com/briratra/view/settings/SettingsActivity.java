/*
 * Hosts MainPreferenceFragment in the content area, tagged with its class name so it can be found
 * again. It forwards BillingActivity purchase updates to that fragment. The
 * ICloudRevisionsActivity calls are delegated to a CloudGatewayBridge, which is created in
 * onCreate and refreshed on each resume.
 */
package com.briratra.view.settings;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.briratra.model.cloud.revisions.IRevisionsListRetrievedListener;
import com.briratra.model.data.backup.BackupDialogFactory;
import com.briratra.view.cloud.CloudGatewayBridge;
import com.briratra.view.cloud.ICloudRevisionsActivity;
import com.briratra.view.main.BillingActivity;

import java.util.Date;

public class SettingsActivity extends BillingActivity implements ICloudRevisionsActivity {
    private CloudGatewayBridge cloudGatewayBridge;

    private MainPreferenceFragment getPreferenceFragment(){
        // Returns null when no fragment carries the tag yet, for instance before the commit is
        // applied, or when the tagged fragment is of another type.
        Fragment f = getSupportFragmentManager().findFragmentByTag(MainPreferenceFragment.class.getName());
        if (f instanceof MainPreferenceFragment)
            return (MainPreferenceFragment) f;
        return null;
    }

    private void initPreferenceFragment(){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment the container already holds, so after recreation the
        // restored fragment is swapped for a fresh one.
        transaction.replace(android.R.id.content, new MainPreferenceFragment(),
                MainPreferenceFragment.class.getName());
        transaction.commit();
    }

    @Override
    public boolean areRevisionsAvailable() {
        return cloudGatewayBridge.areRevisionsAvailable();
    }

    @Override
    public void getRevisions(IRevisionsListRetrievedListener listener) {
        cloudGatewayBridge.getRevisions(listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BackupDialogFactory.onDialogWasDestroyed();
        // Must exist before onResume and the delegating methods use it.
        cloudGatewayBridge = new CloudGatewayBridge(this);

        initPreferenceFragment();
    }

    @Override
    public void onPurchaseUpdated() {
        MainPreferenceFragment fragment = getPreferenceFragment();
        // Purchase updates that arrive while the fragment is not found are dropped.
        if (fragment != null){
            fragment.onPurchaseUpdated();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        cloudGatewayBridge.updateOnResume();
    }

    @Override
    public void restoreRevision(Date r) {
        cloudGatewayBridge.restoreRevision(r);
    }

    @Override
    public void showRevision(Date r) {
        cloudGatewayBridge.showRevision(r);
    }
}
