/*
 * Shared base for the page tests: it starts the app on a fresh temporary folder before each test.
 * Its helpers drive the UI as a user would: they select tabs, type, click, pick rows in dialogs
 * and press OK. After each action they idle the main looper so posted work has run before the test
 * checks anything. Records are read back by reloading the data file, so tests check what was
 * written to storage.
 */
package com.briratra.view.pager.pages.accounting;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.briratra.AppStart;
import com.briratra.R;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.view.pager.pages.accounting.flow.ExpensePage;
import com.briratra.view.main.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** Starts the app on temporary storage and drives its pages as a user does. */
abstract class PagesTestBase {
    /**
     * JUnit gives each test a new folder and deletes it afterwards, so no test sees another's
     * workbook.
     */
    @Rule public TemporaryFolder storage = new TemporaryFolder();
    MainActivity activity;

    @Before
    public void startApp() {
        // Storage has to be mounted before the app starts, since startup opens the data file from
        // it.
        AppStart.mountStorage(storage.getRoot());
        activity = AppStart.start().get();
    }

    /** Selects the tab titled tabTitle and returns its page. */
    <T extends Fragment> T page(int tabTitle, Class<T> type) {
        // Tabs are matched by their tag, which holds the title string. After selection the looper
        // is idled so the fragment transaction completes, and then the first fragment of the
        // requested class is returned.
        ActionBar bar = activity.getSupportActionBar();
        for (int i = 0; i < bar.getTabCount(); i++) {
            if (activity.getString(tabTitle).equals(bar.getTabAt(i).getTag())) bar.selectTab(bar.getTabAt(i));
        }
        ShadowLooper.idleMainLooper();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        // Fails the test when no fragment of the class is attached after selecting the tab.
        throw new AssertionError(type + " not shown");
    }

    /** Records a 12.5 expense for Transport, described "taxi", through the expense form. */
    ExpensePage recordTaxi() {
        // Category is chosen before sum and description, and the form is saved through the menu.
        ExpensePage page = page(R.string.tab_expense, ExpensePage.class);
        click(page, R.id.buttonChangeCategory);
        choose("Transport");
        type(page, R.id.edit_sum, "12.5");
        type(page, R.id.edit_descr, "taxi");
        save();
        return page;
    }

    static void type(Fragment page, int id, String text) {
        ((TextView) page.getView().findViewById(id)).setText(text);
    }

    static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    static void click(Fragment page, int id) {
        page.getView().findViewById(id).performClick();
        // Idling lets dialogs and fragments opened by the click appear before the caller looks for
        // them.
        ShadowLooper.idleMainLooper();
    }

    void save() {
        // Saves as the toolbar's save menu item would.
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        ShadowLooper.idleMainLooper();
    }

    List<AccountingRecord> records(FlowType type) throws Exception {
        // The file is reloaded from storage first, so the result reflects what a save wrote rather
        // than what is held in memory.
        DataFile.reloadDataFile(activity);
        return DataFile.getInstance(activity).getRecords(type);
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Depth-first search that checks a view before its children. It returns the first view of the
     * class, possibly the argument itself, or null when none exists.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the row that shows text in the list of the dialog shown last. */
    static void choose(String text) {
        // Rows are inflated fresh from the adapter, and the first TextView in a row is its label.
        // A prefix match lets "Transport" pick a row whose label carries more text, and the click
        // passes the adapter's item id like a real tap.
        AbsListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AbsListView.class);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView label = find(row, TextView.class);
            if (label != null && label.getText().toString().startsWith(text)) {
                list.performItemClick(row, i, adapter.getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Fails when no row label starts with the text.
        throw new AssertionError(text + " not offered");
    }

    /** Opens the context menu of a page's button by tapping it and chooses an item. */
    void contextItem(Fragment page, int buttonId, int itemTitle) {
        click(page, buttonId);
        // The menu item is found by its displayed title in the dialog's list.
        choose(activity.getString(itemTitle));
    }

    /** Types text into the dialog shown last (its first text field, or the one with the id). */
    static void typeInDialog(int id, String text) {
        View decor = dialog().getWindow().getDecorView();
        ((EditText) (id == 0 ? find(decor, EditText.class) : decor.findViewById(id))).setText(text);
    }

    static void ok() {
        // Presses the positive button of the last alert dialog and idles so its handler's work
        // finishes.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
