/*
 * Feeds receipt JSON to MainActivity under a Russian locale, first as a file opened with
 * ACTION_VIEW and then as a content stream shared with ACTION_SEND. The file case walks through
 * the page's select-all button, the category dialog and the add-to-expense button. It then reloads
 * the saved workbook to check that both items became expenses in the first expense category with
 * the right amounts. The shared case checks only that the page lists the receipt's single item.
 * Two find helpers locate a shown fragment by class and the category list inside the dialog's view
 * tree.
 */
package com.briratra.view.pager.pages.accounting.salereceipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.briratra.AppStart;
import com.briratra.R;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.model.data.xlsx.sheet.recording.accounting.flow.FlowRecord;
import com.briratra.model.settings.TabType;
import com.briratra.view.categories.CategorySelectDialog;
import com.briratra.view.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * A receipt JSON handed to MainActivity opens the SaleReceipts tab (Russian files only,
 * so the device and the template are Russian) and its items are added as expenses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru")
public class SaleReceiptsPageTest {

    @Rule public TemporaryFolder storage = new TemporaryFolder();

    /**
     * Builds a receipt with a fixed date and shop, no cash part and the whole total paid
     * electronically; item sums are in hundredths, so an item sum of 10000 ends up as an expense
     * of 100.
     */
    private static String receipt(String items, long total) {
        return "{\"dateTime\":1700000000,\"cashTotalSum\":0,\"ecashTotalSum\":" + total + ",\"totalSum\":"
                + total + ",\"user\":\"Shop\",\"items\":[" + items + "]}";
    }

    /**
     * Returns the first attached fragment of the given type and fails the test, rather than
     * returning null, when none is shown.
     */
    private static <T> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /**
     * Searches depth-first for the first ExpandableListView; a view that is not a ViewGroup skips
     * the loop, and the result is null when the tree has none.
     */
    private static ExpandableListView find(View view) {
        if (view instanceof ExpandableListView) return (ExpandableListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ExpandableListView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void receiptFileIsShownAndItsItemsAddedToExpenses() throws Exception {
        AppStart.mountStorage(storage.getRoot());
        AppStart.start();
        File json = new File(storage.getRoot(), "receipt.json");
        Files.write(json.toPath(), receipt("{\"name\":\"Milk\",\"price\":10000,\"quantity\":1,\"sum\":10000},"
                + "{\"name\":\"Bread\",\"price\":5000,\"quantity\":1,\"sum\":5000}", 15000)
                .getBytes(StandardCharsets.UTF_8));

        MainActivity activity = AppStart.launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(json))).get();
        ShadowLooper.idleMainLooper();
        // The selected tab index equals the enum ordinal of the SaleReceipts tab.
        assertEquals(TabType.SaleReceipts.ordinal(),
                activity.getSupportActionBar().getSelectedNavigationIndex());
        View page = find(activity, SaleReceiptsPage.class).getView();
        page.findViewById(R.id.selectAll).performClick();
        page.findViewById(R.id.selectCategory).performClick();
        ShadowLooper.idleMainLooper();
        ExpandableListView categories = find(find(activity, CategorySelectDialog.class).getDialog()
                .getWindow().getDecorView());
        assertNotNull(categories);
        // Clicking the first row picks the first expense category, which the loop below expects on
        // each expense.
        categories.performItemClick(categories.getChildAt(0), 0, categories.getItemIdAtPosition(0));
        ShadowLooper.idleMainLooper();
        page.findViewById(R.id.buttonAddToExpense).performClick();
        ShadowLooper.idleMainLooper();

        // Reloading reads the workbook back from storage, so the checks see what was saved rather
        // than the in-memory copy.
        DataFile.reloadDataFile(activity);
        DataFile dataFile = DataFile.getInstance(activity);
        List<AccountingRecord> expenses = dataFile.getRecords(FlowType.Expense);
        assertEquals(2, expenses.size());
        for (AccountingRecord expense : expenses) {
            assertEquals(dataFile.getExpenseCats().get(0).getName(),
                    ((FlowRecord) expense).getCategory().getName());
            // Milk's sum of 10000 becomes 100 and Bread's sum of 5000 becomes 50.
            assertEquals(expense.getDescription().equals("Milk") ? 100 : 50, expense.getSumValue(), 0);
        }

        // a scanner app shares its receipt as a content stream
        Uri shared = Uri.parse("content://scanner/receipt.json");
        // Robolectric's content resolver serves these bytes for the URI; the Tea item has only a
        // name and a sum, with no price or quantity.
        shadowOf(activity.getContentResolver()).registerInputStream(shared, new ByteArrayInputStream(
                receipt("{\"name\":\"Tea\",\"sum\":7000}", 7000).getBytes(StandardCharsets.UTF_8)));
        activity = AppStart.launch(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, shared)).get();
        ShadowLooper.idleMainLooper();
        RecyclerView items = find(activity, SaleReceiptsPage.class).getView().findViewById(R.id.list);
        assertEquals(1, items.getAdapter().getItemCount());
    }
}
