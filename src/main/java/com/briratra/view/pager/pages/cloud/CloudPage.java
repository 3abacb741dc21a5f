/*
 * Settings page for cloud sync. The user picks one of three providers with toggle buttons, logs in
 * or out, starts a sync, opens the revision archive (Dropbox only), and sets auto-sync,
 * sync-before-close and periodic sync with its period. processCloudSelect keeps
 * pressedCloudButton, selectedGateway, the saved tab and the widgets in step. Checkbox changes are
 * written to cloudSettings only while the shown gateway is connected; otherwise checking a box
 * shows a login toast and unchecks it. The page registers as a connection listener in onAttach and
 * unregisters in onDetach, and each connect or disconnect event refreshes the buttons.
 */
package com.briratra.view.pager.pages.cloud;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.briratra.R;
import com.briratra.model.cloud.CloudGatewayFactory;
import com.briratra.model.cloud.CloudType;
import com.briratra.model.cloud.ICloudConnectionListener;
import com.briratra.model.cloud.ICloudGateway;
import com.briratra.model.settings.TabType;
import com.briratra.view.cloud.ICloudGatewayActivity;
import com.briratra.view.pager.pages.DataFileOpeningPage;
import com.briratra.view.utils.DataFileRefresher;

public class CloudPage extends DataFileOpeningPage implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, ICloudConnectionListener {

    private Button cloudLogin;
    private Button cloudSync;
    private Button showArchive;
    private TextView cloudHint;
    private EditText syncPeriod;
    private CheckBox cloudAutoSync;
    private CheckBox cloudSyncBeforeClose;
    private CheckBox cloudPeriodicalSync;
    private ToggleButton dropboxToggleButton;
    private ToggleButton gDriveToggleButton;
    private ToggleButton yandexDiskToggleButton;

    /**
     * Gateway of the provider shown on the page. It can differ from the activity's actual gateway
     * until connect() replaces it.
     */
    private ICloudGateway selectedGateway;
    /**
     * Provider whose toggle is on; it chooses the login message, the hint, and which checkbox
     * settings are read.
     */
    private CloudType pressedCloudButton;

    /**
     * When not connected and the box was checked, setChecked(false) re-enters onCheckedChanged
     * with false, which matches neither branch, so nothing is saved.
     */
    private void autoSyncCheckChanged(boolean isChecked) {
        if (selectedGateway.isConnected()) {
            cloudSettings.setAutoSyncSetting(selectedGateway.getType(), isChecked);
        } else if (isChecked) {
            Toast.makeText(getActivity(), getLoginMessageId(), Toast.LENGTH_LONG).show();
            cloudAutoSync.setChecked(false);
        }
    }

    /**
     * Cloud actions are allowed only when the shown provider is the activity's active one and that
     * gateway is connected.
     */
    private boolean canDoCloudOperation() {
        return pressedCloudButton == getSyncActivity().getActualCloudGateway().getType() && getSyncActivity().getActualCloudGateway().isConnected();
    }

    /**
     * The activity's gateway is switched before connect() so that the connection is made to the
     * shown provider. selectedGateway is then re-read from the activity.
     */
    private void connect() {
        getSyncActivity().setCloudGateway(selectedGateway.getType());
        cloudSettings.clearLastSync();
        getSyncActivity().connect();
        selectedGateway = getSyncActivity().getActualCloudGateway();
    }

    private void disconnect() {
        // Logout is ignored when the shown provider is not the active one.
        if (pressedCloudButton != getSyncActivity().getActualCloudGateway().getType()) {
            return;
        }
        getSyncActivity().disconnect();
        // Clearing the boxes fires their listeners with false.
        unCheckSync();
    }

    private void doLogin() {
        if (selectedGateway.isConnected()) {
            disconnect();
        } else {
            connect();
        }
    }

    private void getAndShowRevisions() {
        if (!canDoCloudOperation()) {
            Toast.makeText(getActivity(), getLoginMessageId(), Toast.LENGTH_LONG).show();
            return;
        }
        // The dialog is shown from the revisions callback, not straight away. By then the page may
        // have left its activity, and the activity may have saved its state: the dialog is then
        // dropped, or kept for the user's return.
        getSyncActivity().getRevisions(revisions -> {
            if (isAdded())
                getFragmentManager().beginTransaction()
                        .add(ArchiveDialog.createDialog(revisions), "archive").commitAllowingStateLoss();
        });
    }

    private View.OnClickListener getDropboxClickListener() {
        return v -> processCloudSelect(dropboxToggleButton, gDriveToggleButton,
                yandexDiskToggleButton, CloudType.Dropbox);
    }

    private View.OnClickListener getGoogleDriveClickListener() {
        return v -> {
            // Without Google Play services, an error is shown and the page falls back to Dropbox.
            if (!CloudGatewayFactory.isGoogleDriveSupported(getActivity())) {
                CloudGatewayFactory.showGooglePlayServiceError(getActivity());
                processCloudSelect(dropboxToggleButton, gDriveToggleButton,
                        yandexDiskToggleButton, CloudType.Dropbox);
            } else {
                processCloudSelect(gDriveToggleButton, dropboxToggleButton,
                        yandexDiskToggleButton, CloudType.GoogleDrive);

            }
        };
    }

    private int getLoginMessageId() {
        switch (pressedCloudButton) {
            case GoogleDrive:
                return R.string.gdrive_login_msg;
            case Dropbox:
                return R.string.dropbox_login_msg;
            case YandexDisk:
                return R.string.yandex_disk_login_msg;
        }
        return 0;
    }

    private View.OnClickListener getYandexDiskClickListener() {
        return v -> processCloudSelect(yandexDiskToggleButton, gDriveToggleButton,
                dropboxToggleButton, CloudType.YandexDisk);
    }

    /**
     * Views from this helper report clicks to onClick, which tells them apart by identity.
     */
    private Button initButton(View mainView, int buttonResourceId) {
        Button button = mainView.findViewById(buttonResourceId);
        button.setOnClickListener(this);
        return button;
    }

    private void initCloudSelectButtons(View mainView) {
        dropboxToggleButton = mainView.findViewById(R.id.dropboxToggleButton);
        dropboxToggleButton.setOnClickListener(getDropboxClickListener());
        gDriveToggleButton = mainView.findViewById(R.id.gdriveToggleButton);
        gDriveToggleButton.setOnClickListener(getGoogleDriveClickListener());
        yandexDiskToggleButton = mainView.findViewById(R.id.yandexToggleButton);
        yandexDiskToggleButton.setOnClickListener(getYandexDiskClickListener());
        // Google Drive is disabled when it is not supported.
        if (!CloudGatewayFactory.isGoogleDriveSupported(getActivity())) {
            gDriveToggleButton.setEnabled(false);
        }
        // Restores the saved tab. The order of the two unpressed buttons does not matter to
        // processCloudSelect.
        pressedCloudButton = cloudSettings.getLastSelectedCloudTab();
        if (pressedCloudButton == CloudType.Dropbox) {
            processCloudSelect(dropboxToggleButton, gDriveToggleButton,
                    yandexDiskToggleButton, pressedCloudButton);
        } else if (pressedCloudButton == CloudType.GoogleDrive) {
            processCloudSelect(gDriveToggleButton, dropboxToggleButton,
                    yandexDiskToggleButton, pressedCloudButton);
        } else if (pressedCloudButton == CloudType.YandexDisk) {
            processCloudSelect(yandexDiskToggleButton, dropboxToggleButton,
                    gDriveToggleButton, pressedCloudButton);
        }
    }

    private CompoundButton initCompoundButton(View mainView, int compoundButtonResourceId) {
        CompoundButton compoundButton = mainView.findViewById(compoundButtonResourceId);
        compoundButton.setOnCheckedChangeListener(this);
        return compoundButton;
    }

    private void initSyncPeriodEditText(View mainView) {
        syncPeriod = mainView.findViewById(R.id.editTextSyncPeriod);
        String initText = "" + cloudSettings.getSyncPeriod();
        syncPeriod.setText(initText);
        boolean needToSync = cloudSettings.needToSyncPeriodically();
        setSyncPeriod(needToSync);
        syncPeriod.addTextChangedListener(new TextWatcher() {

            // Text that does not parse as an int falls back to the saved period. For example,
            // "99999999999" overflows int and yields the stored value.
            private int getSyncPeriod(Editable s) {
                int res;
                try {
                    res = Integer.parseInt(s.toString());
                } catch (NumberFormatException e) {
                    res = cloudSettings.getSyncPeriod();
                }
                return res;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field is skipped, so the user can clear it while typing; nothing is
                // saved until a number is entered.
                if (s.length() == 0) {
                    return;
                }
                int syncPeriod = getSyncPeriod(s);
                // Clamps to 1..9999: "0" becomes "1", and "12345" becomes "9999". Replacing the
                // text calls afterTextChanged again recursively; that call sees an in-range value
                // and saves it, and the outer call re-parses and saves the same value.
                if (syncPeriod < 1) {
                    s.replace(0, s.length(), "1");
                    syncPeriod = getSyncPeriod(s);
                } else if (syncPeriod > 9999) {
                    s.replace(0, s.length(), "9999");
                    syncPeriod = getSyncPeriod(s);
                }
                cloudSettings.setSyncPeriod(syncPeriod);
            }
        });
    }

    /**
     * Order matters: selectedGateway must be set before updateSynchronizer, because updateButtons
     * reads it. The archive button is shown only for Dropbox, and INVISIBLE keeps its layout
     * space.
     */
    private void processCloudSelect(ToggleButton pressed, ToggleButton unpressed0, ToggleButton unpressed1,
                                    CloudType pressedCloudButton) {
        pressed.setChecked(true);
        unpressed0.setChecked(false);
        unpressed1.setChecked(false);
        this.pressedCloudButton = pressedCloudButton;
        cloudSettings.setLastSelectedCloudTab(pressedCloudButton);
        selectedGateway = getSyncActivity().getCloudGateway(pressedCloudButton);

        setHint();
        updateSynchronizer();
        boolean dropBoxSelected = pressedCloudButton == CloudType.Dropbox;
        if (dropBoxSelected) {
            showArchive.setVisibility(View.VISIBLE);
        } else {
            showArchive.setVisibility(View.INVISIBLE);
        }
    }

    private void removeFocus() {
        try {
            // syncPeriod is still null if the page is deselected before its view is created; the
            // exception from that is caught here.
            syncPeriod.clearFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setHint() {
        if (pressedCloudButton == CloudType.Dropbox) {
            cloudHint.setText(R.string.dropbox_hint);
        } else if (pressedCloudButton == CloudType.GoogleDrive) {
            cloudHint.setText(R.string.google_drive_hint);
        } else if (pressedCloudButton == CloudType.YandexDisk) {
            cloudHint.setText(R.string.yandex_disk_hint);
        }
    }

    /**
     * The period field can be edited only while periodic sync is on and the gateway is connected.
     */
    private void setPeriodicalSync(boolean isChecked) {
        if (selectedGateway.isConnected()) {
            cloudSettings.setPeriodicalSyncSetting(isChecked);
            setSyncPeriod(isChecked);
        } else if (isChecked) {
            Toast.makeText(getActivity(), getLoginMessageId(), Toast.LENGTH_LONG).show();
            cloudPeriodicalSync.setChecked(false);
            setSyncPeriod(false);
        }
    }

    /**
     * Turns editing and focus of the period field on or off together.
     */
    private void setSyncPeriod(boolean isEnabled) {
        syncPeriod.setEnabled(isEnabled);
        syncPeriod.setFocusable(isEnabled);
        syncPeriod.setFocusableInTouchMode(isEnabled);
    }

    private void syncBeforeCloseCheckChanged(boolean isChecked) {
        if (selectedGateway.isConnected()) {
            cloudSettings.setSyncBeforeCloseSetting(selectedGateway.getType(), isChecked);
        } else if (isChecked) {
            Toast.makeText(getActivity(), getLoginMessageId(), Toast.LENGTH_LONG).show();
            cloudSyncBeforeClose.setChecked(false);
        }
    }

    /**
     * Downloads, refreshes the local data file and notifies the activity, then uploads and
     * refreshes again. The callback can run after the page has left its activity: if
     * getSyncActivity throws, or the refresh fails, the chain stops and no upload is made.
     */
    private void synchronize() {
        if (!canDoCloudOperation()) {
            Toast.makeText(getActivity(), getLoginMessageId(), Toast.LENGTH_LONG).show();
            return;
        }
        getSyncActivity().download(status -> {
            ICloudGatewayActivity activity;
            try {
                activity = getSyncActivity();
            } catch (RuntimeException e) {
                return;
            }
            if (!DataFileRefresher.refresh(getActivity())) {
                return;
            }
            activity.onFileUpdated();
            // The upload status is not checked; the file is refreshed either way.
            activity.upload(status1 -> {
                DataFileRefresher.refresh(getActivity());
            });
        });
    }

    private void unCheckSync() {
        cloudAutoSync.setChecked(false);
        cloudSyncBeforeClose.setChecked(false);
        cloudPeriodicalSync.setChecked(false);
    }

    /**
     * setChecked notifies its listener only when the state changes, so the onCheckedChanged →
     * updateButtons loop ends once the boxes match the settings. Exceptions are swallowed, so
     * calls made before the views or selectedGateway exist do nothing.
     */
    private void updateButtons() {
        try {
            cloudLogin.setText(selectedGateway.isConnected() ? R.string.cloud_logout : R.string.cloud_login);
            if (selectedGateway.isConnected()) {
                cloudAutoSync.setChecked(cloudSettings.needToAutoSync(pressedCloudButton));
                cloudSyncBeforeClose.setChecked(cloudSettings.needToSyncBeforeClose(pressedCloudButton));
                cloudPeriodicalSync.setChecked(cloudSettings.needToSyncPeriodically());
            } else {
                unCheckSync();
            }
            syncPeriod.setText("" + cloudSettings.getSyncPeriod());
        } catch (Exception ignored) {
        }
    }

    /**
     * Refreshes this page's widgets and then calls notifyOthersForUpdate.
     */
    private void updateSynchronizer() {
        update();
        notifyOthersForUpdate();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.page_cloud;
    }

    @Override
    public int getPageId() {
        // The page id is the ordinal of the Cloud tab.
        return TabType.Cloud.ordinal();
    }

    @Override
    protected void initOnViewCreated(View mainView, Bundle savedInstanceState) {
        cloudLogin = initButton(mainView, R.id.cloud_button_login_logout);
        cloudSync = initButton(mainView, R.id.cloud_button_synch);
        showArchive = initButton(mainView, R.id.buttonShowArchive);
        cloudAutoSync = (CheckBox) initCompoundButton(mainView,
                R.id.cloud_checkbox_auto_synch);
        cloudSyncBeforeClose = (CheckBox) initCompoundButton(mainView,
                R.id.cloud_checkbox_close_sync);
        cloudPeriodicalSync = (CheckBox) initCompoundButton(mainView,
                R.id.cloud_checkbox_periodical_sync);
        initSyncPeriodEditText(mainView);
        cloudHint = (TextView) mainView.findViewById(R.id.cloud_hint);
        setHint();

        selectedGateway = getSyncActivity().getActualCloudGateway();
        initCloudSelectButtons(mainView);
    }

    @Override
    public void notifyMe() {
        update();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with unregisterConnectionListener in onDetach, so connection events reach the
        // page only while it is attached.
        getSyncActivity().registerConnectionListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (buttonView == cloudAutoSync) {
            autoSyncCheckChanged(isChecked);
        } else if (buttonView == cloudSyncBeforeClose) {
            syncBeforeCloseCheckChanged(isChecked);
        } else if (buttonView == cloudPeriodicalSync) {
            setPeriodicalSync(isChecked);
        }
        // Runs after every box change, so the boxes return to what cloudSettings holds, such as
        // after a refused check.
        updateButtons();
    }

    @Override
    public void onClick(View v) {
        if (v == cloudLogin) {
            doLogin();
        }
        else if (v == cloudSync) {
            synchronize();
        }
        else if (v == showArchive) {
            getAndShowRevisions();
        }
    }

    @Override
    public void onCloudConnected(ICloudGateway cloudGateway) {
        try {
            // Makes the connected gateway the activity's active one. A RuntimeException, for
            // example from getSyncActivity, is caught and printed.
            getSyncActivity().setCloudGateway(cloudGateway.getType());
            if (selectedGateway == null) {
                selectedGateway = cloudGateway;
            }
            updateButtons();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCloudDisconnected(ICloudGateway cloudGateway) {
        updateButtons();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getSyncActivity().unregisterConnectionListener(this);
    }

    @Override
    public void onPageDeselected() {
        super.onPageDeselected();
        // Clears focus from the period field when the user leaves the page.
        removeFocus();
    }

    @Override
    protected void update() {
        updateButtons();
    }
}
