/*
 * Hosts a tabbed screen where action bar tabs and a ViewPager of pages from MofixPagesAdapter stay
 * in step: a tab selection moves the pager and a swipe selects the tab. On creation it settles the
 * static language used to look up the tab list, lets the subclass initialise through
 * initOnCreating, then builds the pager. Registered UpdateObserver pages hear about data file
 * changes, purchases and activity results, after refresh has reloaded the data file if it changed
 * from outside. On resume the tabs are rebuilt when the settings' tab list no longer matches the
 * adapter, and the remembered tab index is kept.
 */
package com.briratra.view.pager;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.briratra.R;
import com.briratra.model.data.DataFileSecureOperation;
import com.briratra.model.data.IDataFilePresenter;
import com.briratra.model.data.backup.BackupDialogFactory;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.DataFileAccessManager;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.settings.DataFileManager;
import com.briratra.model.settings.State;
import com.briratra.model.settings.TabType;
import com.briratra.model.utils.FileLogger;
import com.briratra.model.utils.KeyboardHide;
import com.briratra.view.MessageViewer;
import com.briratra.view.main.CloudGatewayActivity;
import com.briratra.view.pager.pages.Page;
import com.briratra.view.pager.pages.UpdateObserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class TabsActivity
        extends CloudGatewayActivity
        implements ActionBar.TabListener, IDataFilePresenter {

    /**
     * Bundle key under which onSaveInstanceState stores selectedTab and onRestoreInstanceState
     * reads it back.
     */
    private static final String SelectedTabKey = "selected_tab";

    /**
     * Shared by all instances through the static methods; stays null until initLanguage gets past
     * its storage permission check.
     */
    private static String xlsxLanguage;

    private List<UpdateObserver> observers;

    private MofixPagesAdapter fragmentPagerAdapter;

    private ViewPager viewPager;

    private MessageViewer messageViewer;

    /**
     * Index of the last tab reported by the tab listeners or set by selectTab; kept across
     * recreation through the saved bundle.
     */
    private int selectedTab = 0;

    protected State state;

    /**
     * Falls back to "ru" while no language is set, so callers such as the tab list lookup always
     * get a value.
     */
    public static String getLanguage() {
        FileLogger.logCall();

        if (xlsxLanguage == null) {
            return "ru";
        }

        FileLogger.logMessage("lang - " + xlsxLanguage);
        return xlsxLanguage;
    }

    private void hideKeyboard() {
        KeyboardHide.hideKeyboard(this);
    }

    /**
     * Установка языка: сначала берётся стандартный язык системы,
     * затем, если файл данных есть, язык из файла данных
     */
    private void initLanguage() {
        FileLogger.logCall();

        // Without storage permission the language stays unset; onStorageAccessGranted calls this
        // method again once access is given.
        if (!isStoragePermissionEnabled()) {
            return;
        }

        // The system language is the starting value and stays in effect unless the data file
        // supplies one that can be applied.
        xlsxLanguage = Locale.getDefault().getLanguage();
        FileLogger.logMessage("Locale.getDefault() - " + xlsxLanguage);

        try {
            DataFileManager dataFileManager = new DataFileManager(getApplicationContext());

            // A missing data file is recreated through resetFile instead of being read, so the
            // system language is kept.
            if (!dataFileManager.isDataFilePresent()) {
                FileLogger.logMessage("file not present, resetting file");
                dataFileManager.resetFile();
            } else {
                String localization = DataFile.getLanguage(getApplicationContext());
                FileLogger.logMessage("DataFile.getLanguage() - " + localization);

                // The file's language is adopted only if it applies to both the application
                // context and this activity; with && the activity is not touched when the first
                // call returns false, and onRestart is then invoked directly.
                if (DataFile.setLanguage(getApplicationContext(), localization) &&
                        DataFile.setLanguage(this, localization)) {
                    xlsxLanguage = localization;
                    onRestart();
                }
            }
        } catch (IOException e) {
            // An I/O failure shows a toast and closes the activity.
            Toast.makeText(this, R.string.error_ioerror, Toast.LENGTH_LONG).show();
            e.printStackTrace();
            finish();
        }

        // Final fallback so the shared language is not null after this method gets past the
        // permission check.
        if (xlsxLanguage == null) {
            xlsxLanguage = "ru";
        }
    }

    private void initTabPager() {
        final ActionBar actionBar = setUpActionBar();

        // The tab list is looked up for the current language, so initLanguage must have run before
        // this.
        fragmentPagerAdapter = new MofixPagesAdapter(getSupportFragmentManager(), this,
                getSettings().getTabs(getLanguage()));

        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(fragmentPagerAdapter);
        // Needed because reinitTabPager calls this method again on the same ViewPager; without
        // clearing, each rebuild would add one more listener.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int newPageIndex) {
                // A swipe selects the matching action bar tab, which reaches onTabSelected, and
                // asks the adapter to refresh its pages.
                actionBar.setSelectedNavigationItem(newPageIndex);
                fragmentPagerAdapter.notifyDataSetChanged();
            }
        });
        initTabs(actionBar);
    }

    private void initTabs(ActionBar actionBar) {
        // One tab per adapter page in adapter order, so a tab's position equals its page index,
        // which onTabSelected and selectTab rely on.
        for (int i = 0; i < fragmentPagerAdapter.getCount(); i++) {
            ActionBar.Tab tab = actionBar.newTab()
                    .setTag(fragmentPagerAdapter.getPageTitle(i))
                    .setIcon(fragmentPagerAdapter.getPageIconId(i))
                    .setTabListener(this);

            actionBar.addTab(tab);
        }
    }

    /**
     * Subclass hook run from onCreate after the language is set and before the observer list and
     * tab pager exist.
     */
    protected abstract void initOnCreating();

    @Override
    public void notifyObserversForUpdate() {
        // Reloads first so observers read the current file contents.
        refresh();

        // Guards calls that arrive while the list has not been created.
        if (observers == null)
            return;

        for (UpdateObserver updateObserver : observers) {
            updateObserver.notifyMe();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (observers == null)
            return;

        for (UpdateObserver updateObserver : observers) {
            // Masks the request code to its low 16 bits, e.g. 0x10005 becomes 5, before handing it
            // to each observer.
            updateObserver.onActivityResult(
                    requestCode & 0x0ffff, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tabs);

        state = new State(this);
        // Must run before initTabPager, whose tab list depends on the language.
        initLanguage();

        initOnCreating();

        observers = new ArrayList<UpdateObserver>();
        messageViewer = new MessageViewer(getSupportFragmentManager());

        initTabPager();
        hideKeyboard();
    }

    @Override
    public void onFileUpdated() {
        notifyObserversForUpdate();
    }

    @Override
    public void onPurchaseUpdated() {
        super.onPurchaseUpdated();

        notifyObserversForUpdate();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        try {
            // Defaults to the first tab when nothing was saved; a NullPointerException during
            // restore is only printed and the selection stays as it was.
            selectedTab = savedInstanceState.getInt(SelectedTabKey, 0);
            selectTab(selectedTab);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume re-checks the data file and notifies pages, then rebuilds the tabs if their
        // configuration changed.
        notifyObserversForUpdate();
        hideKeyboard();
        updateTabsIfNeeded();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SelectedTabKey, selectedTab);
    }

    @Override
    protected boolean onStorageAccessGranted() {
        super.onStorageAccessGranted();
        recreate();
        initLanguage();
        return true;
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // The tab position doubles as the page index; if the adapter returns no page there, the
        // pager is not moved.
        selectedTab = tab.getPosition();
        Page selectedPage = fragmentPagerAdapter.getItem(selectedTab);
        if (selectedPage == null) {
            return;
        }
        selectedPage.onPageSelected();
        viewPager.setCurrentItem(selectedTab);

        hideKeyboard();
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Records the position of the tab being left and tells its page it was deselected.
        selectedTab = tab.getPosition();
        Page selectedPage = fragmentPagerAdapter.getItem(selectedTab);
        if (selectedPage == null) {
            return;
        }
        selectedPage.onPageDeselected();
    }

    private void refresh() {
        if (!isStoragePermissionEnabled()) {
            return;
        }

        // Nothing is reloaded unless DataFile.isAlienChanged reports a change.
        if (DataFile.isAlienChanged(this)) {
            try {
                DataFileAccessManager dataFileAccessManager = new DataFileAccessManager(this);
                new DataFileSecureOperation(
                        dataFileAccessManager.reload(this, this, this)
                ).reload(this);
                // Widgets are updated only after a successful reload.
                DataFile.updateWidgets(this);
            } catch (IOException e) {
                // Either failure offers a restore from backup plus a toast naming the error kind;
                // only the I/O case prints the stack trace.
                showRestoreDialog();
                Toast.makeText(this, R.string.error_ioerror, Toast.LENGTH_LONG).show();
                e.printStackTrace();
            } catch (XlsxException e) {
                showRestoreDialog();
                Toast.makeText(this, R.string.error_file_format_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void refreshViewWithFileReloading() {
        // Same as notifyObserversForUpdate, except observers receive notifyWithFileReloading.
        refresh();

        if (observers == null)
            return;

        for (UpdateObserver updateObserver : observers) {
            updateObserver.notifyWithFileReloading();
        }
    }

    /**
     * Зарегистрировать объект для оповещения об изменении файла
     *
     * @param observer объект для оповещения об изменении файла
     */
    public void registerObserver(UpdateObserver observer) {
        // Created lazily so registering works before onCreate; duplicates are allowed, so an
        // observer added twice is notified twice.
        if (observers == null) {
            observers = new ArrayList<UpdateObserver>();
        }

        observers.add(observer);
    }

    protected void reinitTabPager() {
        ActionBar actionBar = setUpActionBar();
        // Removing the old tabs first keeps initTabs from appending a second set.
        actionBar.removeAllTabs();
        initTabPager();
        selectTab(selectedTab);
    }

    private void selectTab(int index) {
        // -1 is treated as no tab and ignored, for example when selectTab(TabType) gets -1 from
        // the adapter.
        if (index == -1) {
            return;
        }

        getSupportActionBar().setSelectedNavigationItem(index);

        // selectedTab changes only if the pager move succeeds; an exception there is logged and
        // the old index kept, although the action bar selection has already changed.
        try {
            viewPager.setCurrentItem(index);
            selectedTab = index;
        } catch (Exception e) {
            FileLogger.log(e);
        }
    }

    protected void selectTab(TabType tabType) {
        int index = fragmentPagerAdapter.getTabPosition(tabType);
        selectTab(index);
    }

    public static void setLanguage(Context context, String lang) {
        Locale locale = new Locale(lang);

        // Nothing changes when the requested language already is the default; otherwise the
        // default locale and this context's resource configuration switch to it.
        if (lang.equals(Locale.getDefault().getLanguage())) {
            return;
        }

        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;

        context.getResources().updateConfiguration(config,
                context.getResources().getDisplayMetrics());
    }

    protected void showMessage(int resourceId) {
        messageViewer.showMessage(resourceId);
    }

    protected void showMessage(String message) {
        messageViewer.showMessage(message);
    }

    private ActionBar setUpActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        // Called on every pager build so tab navigation mode is on before tabs are added.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        return actionBar;
    }

    private void showRestoreDialog() {
        new BackupDialogFactory(this, this)
                .showRestoreFromBackupDialog(this, this);
    }

    private void updateTabsIfNeeded() {
        // Rebuilds only when the settings' tab list for the current language differs from what the
        // adapter holds.
        if (fragmentPagerAdapter.isTabsStateActual(getSettings().getTabs(getLanguage()))) {
            return;
        }
        reinitTabPager();
    }

    protected TabType getSelectedTab() {
        // Maps the remembered index back to a tab type through the adapter.
        return fragmentPagerAdapter.getTabType(selectedTab);
    }

    /**
     * Отменить регистрацию объекта для оповещения об изменении файла
     *
     * @param observer объект для оповещения об изменении файла
     */
    public void unregisterObserver(UpdateObserver observer) {
        if (observers == null)
            return;

        // Removes only the first matching entry.
        observers.remove(observer);
    }
}
