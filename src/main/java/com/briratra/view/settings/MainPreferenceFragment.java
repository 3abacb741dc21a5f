/*
 * Builds the settings screen from the settings XML and wires click and change listeners onto
 * preferences looked up by key. onCreatePreferences creates PayedSettings and PermissionsChecker
 * first, then loads the resource, then runs the init methods, because each init calls
 * findPreference and most of them read settingsService. Paid entries are enabled, disabled or
 * removed from the screen according to full version and subscription state. initPayedSettings runs
 * again through onPurchaseUpdated when the hosting SettingsActivity reports a purchase change. The
 * value and password dialogs keep their edit fields in listener objects between showing the dialog
 * and the button click.
 */
package com.briratra.view.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.briratra.R;
import com.briratra.model.data.backup.BackupDialogFactory;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.settings.PayedSettings;
import com.briratra.model.utils.UrlVisitor;
import com.briratra.view.main.MacrosInfoDialogBuilder;
import com.briratra.view.main.PermissionsChecker;

public class MainPreferenceFragment extends PreferenceFragmentCompat {
    private static final String FullVersionCategory = "full_version_category";
    private static final String CancelSubscription = "cancel_subscription";
    private static final String ShowWidgetInfo = "show_widget_info";
    private static final String AccountsVisibility = "accounts_visibility";
    private static final String ShowMacrosInfo = "show_macros_info";
    /**
     * Created in onCreatePreferences; every listener below dereferences it, so none may fire
     * before that method runs.
     */
    private PayedSettings settingsService;
    private PermissionsChecker permissionsChecker;

    private final Preference.OnPreferenceClickListener restoreFromBackupPrefListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // This guard adds to the disabled state set in initPayedSettings. Returning false
            // leaves the click unconsumed, so the preference's default click handling still runs.
            if (!settingsService.isFullVersion())
                return false;
            // The cast in getSettingsActivity requires the host activity to be a SettingsActivity.
            BackupDialogFactory factory = new BackupDialogFactory(getActivity(), getSettingsActivity());
            factory.showRestoreFromBackupDialogInSettings();
            return false;
        }
    };
    private final Preference.OnPreferenceClickListener cancelSubscriptionPrefListener = preference -> {
        new UrlVisitor().goToPlayMarket(getActivity());
        return false;
    };

    /**
     * A template for an integer setting edited through a dialog: subclasses supply the key, the
     * current value, the title resource and the save step. registerListener shows the value in the
     * title and attaches itself to the preference. A click opens a numeric dialog, and OK parses
     * the text, saves it and refreshes the title.
     */
    private abstract class ValueChangePrefListener implements Preference.OnPreferenceClickListener,
            DialogInterface.OnClickListener {

        /**
         * Replaced each time a dialog is created; onClick reads whichever field the most recent
         * dialog created.
         */
        EditText valueEdit;

        void registerListener() {
            Preference preference = setTitle();
            preference.setOnPreferenceClickListener(this);
        }

        AlertDialog createValueEditDialog() {
            valueEdit = new EditText(getActivity());
            valueEdit.setText(Integer.toString(getValue()));
            // The numeric keyboard still lets parsing fail, for example on empty text or a number
            // beyond int range; onClick catches that case.
            valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            return new AlertDialog.Builder(getActivity())
                    .setTitle(getTitle())
                    .setView(valueEdit)
                    .setPositiveButton(android.R.string.ok, this)
                    .setNegativeButton(android.R.string.cancel, this)
                    .create();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Cancel, or any other button, leaves the stored value untouched.
            if (which == AlertDialog.BUTTON_POSITIVE) {
                String valueString = valueEdit.getText().toString();
                try {
                    // Input such as "" or "99999999999" throws NumberFormatException, so neither
                    // the saved value nor the title changes.
                    int value = Integer.parseInt(valueString);
                    saveValue(value);
                    // Refreshes the title so it shows the newly saved number.
                    setTitle();
                } catch (NumberFormatException ignored) {//don't set new value
                }
            }
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            AlertDialog dialog = createValueEditDialog();
            dialog.show();
            return false;
        }

        protected abstract String getPrefName();

        protected abstract int getValue();

        protected abstract int getTitle();

        protected abstract void saveValue(int value);

        /**
         * Looks up the preference by getPrefName and appends the current value in parentheses, so
         * a title "T" with value 3 reads "T (3)". The key must exist in the loaded XML. The
         * preference is returned so registerListener can attach itself.
         */
        private Preference setTitle() {
            Preference preference = findPreference(getPrefName());
            preference.setTitle(getString(getTitle()) + " (" + getValue() + ")");
            return preference;
        }
    }

    /**
     * Edits the stored password in a masked text dialog pre-filled with the current value; only
     * the full version may open it.
     */
    private class PasswordPrefListener implements Preference.OnPreferenceClickListener,
            DialogInterface.OnClickListener {

        EditText passwordInput;

        AlertDialog createPasswordEditDialog() {
            passwordInput = new EditText(getActivity());
            passwordInput.setText(settingsService.getPassword());
            // The text class combined with the password variation masks the characters as they are
            // typed.
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.enter_password_dialog)
                    .setView(passwordInput)
                    .setPositiveButton(android.R.string.ok, PasswordPrefListener.this)
                    .setNegativeButton(android.R.string.cancel, PasswordPrefListener.this)
                    .create();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == AlertDialog.BUTTON_POSITIVE) {
                String password = passwordInput.getText().toString();
                // Stores the text as typed, so clearing the field stores an empty password.
                settingsService.setPassword(password);
            }
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (!settingsService.isFullVersion())
                return false;

            AlertDialog dialog = createPasswordEditDialog();
            dialog.show();
            return false;
        }
    }

    /**
     * A single instance serves the password preference for the fragment's lifetime, including
     * re-runs of initPayedSettings.
     */
    private final Preference.OnPreferenceClickListener passwordPrefListener = new PasswordPrefListener();

    private final Preference.OnPreferenceClickListener showWidgetInfoPrefListener = preference -> {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        // A null listener makes OK simply dismiss the dialog.
        dialogBuilder.setPositiveButton(android.R.string.ok, null);
        dialogBuilder.setMessage(R.string.settings_widget_info);
        dialogBuilder.create().show();
        return false;
    };

    private final Preference.OnPreferenceClickListener showMacrosInfoPrefListener = preference -> {
        MacrosInfoDialogBuilder.createMacrosInfoDialog(getActivity(), null).show();
        return false;
    };

    /**
     * Throws ClassCastException if the fragment is hosted by any other activity type.
     */
    public SettingsActivity getSettingsActivity() {
        return (SettingsActivity) getActivity();
    }

    /**
     * Runs at creation and again after each purchase update, so each enabled state tracks the
     * current isFullVersion result.
     */
    void initPayedSettings() {
        Preference passwordPref = findPreference("password");
        passwordPref.setOnPreferenceClickListener(passwordPrefListener);
        passwordPref.setEnabled(settingsService.isFullVersion());

        Preference restoreFromBackupPref = findPreference("restore_from_backup");
        restoreFromBackupPref.setOnPreferenceClickListener(restoreFromBackupPrefListener);
        restoreFromBackupPref.setEnabled(settingsService.isFullVersion());

        initSaleReceiptsGroupSetting();

        initBuyProVersionSetting();

        initCancelSubscriptionSetting();
    }

    private void initBuyProVersionSetting() {
        Preference buyMofixPro = findPreference("buy_mofix_pro");
        // Also covers the case where an earlier run has already removed the preference from the
        // screen.
        if (buyMofixPro == null) {
            return;
        }

        // A full version without a subscription needs no buy entry; in every other case a click
        // starts buying through the activity.
        if (settingsService.isFullVersion() && !settingsService.isSubscribed()) {
            getPreferenceScreen().removePreference(buyMofixPro);
            return;
        }

        buyMofixPro.setOnPreferenceClickListener(preference -> {
            initBuying();
            return false;
        });
    }

    private void initBuying() {
        getSettingsActivity().offerBuying();
    }

    private void initCancelSubscriptionSetting() {
        Preference cancelSubscription = findPreference(CancelSubscription);
        if (cancelSubscription == null) {
            return;
        }

        // The entry stays only for subscribers for whom isFullVersionModeButNotPro is false; it is
        // taken out of the full-version category.
        if (!settingsService.isSubscribed() || settingsService.isFullVersionModeButNotPro()){
            PreferenceCategory cat = findPreference(FullVersionCategory);
            cat.removePreference(cancelSubscription);
            return;
        }

        cancelSubscription.setOnPreferenceClickListener(cancelSubscriptionPrefListener);
    }

    private void initSaleReceiptsGroupSetting(){
        CheckBoxPreference saleReceiptsGroup = findPreference("sale_receipts_group");
        PreferenceCategory fullVersionCat = findPreference(FullVersionCategory);
        // The sale-receipts option is kept only when DataFile reports the Russian language, and
        // even then it is enabled only in the full version.
        if (!DataFile.isRussianLanguage(getActivity())) {
            fullVersionCat.removePreference(saleReceiptsGroup);
        }
        else{
            saleReceiptsGroup.setEnabled(settingsService.isFullVersion());
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        settingsService = new PayedSettings(getActivity());
        permissionsChecker = new PermissionsChecker(getActivity());
        // SettingsActivity.onCreate makes the same call; here it runs before any backup dialog can
        // be opened from this fragment.
        BackupDialogFactory.onDialogWasDestroyed();

        // Must come before every findPreference call below, which would otherwise find nothing.
        addPreferencesFromResource(R.xml.settings);

        initWidgetPreference();
        initMacrosPreference();
        initPayedSettings();
        initAccountingPeriod();
        // The new listener holds no outside reference; it stays alive through the preference it
        // attaches itself to.
        new AutoFillCountPrefListener().registerListener();
        initRunOnSmsSetting();

        Preference tabsOrder = findPreference("tabs_order");
        tabsOrder.setOnPreferenceClickListener(preference -> {
            Intent i = new Intent(getActivity(), TabsOrderEditActivity.class);
            startActivity(i);
            return false;
        });

        Preference accountsVisibility = findPreference(AccountsVisibility);
        accountsVisibility.setOnPreferenceClickListener(preference -> {
            Dialog accountsVisibilityDialog = AccountsWidgetVisibilityDialog.createDialog(getActivity());
            accountsVisibilityDialog.show();
            return false;
        });
    }

    private void initRunOnSmsSetting() {
        Preference runOnSmsPreference = findPreference("sms_start");
        // The change listener's return value decides whether the new value is stored, so the
        // result of checkSmsPermissions gates toggling this setting.
        runOnSmsPreference.setOnPreferenceChangeListener((preference, newValue) -> permissionsChecker.checkSmsPermissions());
    }

    private void initAccountingPeriod() {
        Preference accountingPeriod = findPreference("accounting_period");
        accountingPeriod.setOnPreferenceClickListener(preference -> {
            DialogFragment accountingPeriodDialog = new AccountingPeriodDialog();
            // Shown through the parent fragment manager, tagged with the dialog's class name.
            accountingPeriodDialog.show(getParentFragmentManager(), AccountingPeriodDialog.class.getName());
            return false;
        });
    }

    private void initWidgetPreference() {
        Preference widgetInfoPreference = findPreference(ShowWidgetInfo);
        widgetInfoPreference.setOnPreferenceClickListener(showWidgetInfoPrefListener);
    }

    private void initMacrosPreference() {
        Preference macrosInfoPreference = findPreference(ShowMacrosInfo);
        macrosInfoPreference.setOnPreferenceClickListener(showMacrosInfoPrefListener);
    }

    /**
     * Binds the generic value dialog to the auto_fill_count key and to PayedSettings' getter and
     * setter.
     */
    private class AutoFillCountPrefListener extends ValueChangePrefListener {
        @Override
        protected String getPrefName() {
            return "auto_fill_count";
        }

        @Override
        protected int getValue() {
            return settingsService.getAutoFillCount();
        }

        @Override
        protected int getTitle() {
            return R.string.settings_auto_fill_count;
        }

        @Override
        protected void saveValue(int value) {
            settingsService.setAutoFillCount(value);
        }
    }

    /**
     * Called by SettingsActivity when billing reports a purchase change.
     */
    public void onPurchaseUpdated(){
        initPayedSettings();
    }
}
