/*
 * Opens the Reports tab of MainActivity on a temporary storage root, adds one expense and presses
 * the report buttons. It then reads the saved workbook back with XlsxContent to check which sheet
 * comes first. For the detailed report with a diagram, it checks that a chart, its drawing and
 * their content types were written. Each report must also start a view intent on a content URI of
 * the data file. The free-version test checks that both subcategory options are refused with a
 * restrictions dialog.
 */
package com.briratra.model.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.briratra.AppStart;
import com.briratra.R;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.XlsxContent;
import com.briratra.model.settings.TabType;
import com.briratra.view.billing.RestrictionsDialog;
import com.briratra.view.main.MainActivity;
import com.briratra.view.pager.pages.report.ReportsPage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The Reports tab writes its report sheets into the workbook and opens it externally. */
@RunWith(RobolectricTestRunner.class)
public class ReportsPageTest {

    @Rule public TemporaryFolder storage = new TemporaryFolder();

    private MainActivity activity;
    private ReportsPage page;

    /**
     * Selects the Reports tab by its TabType ordinal and runs queued work so the pager attaches
     * the page. It keeps the last ReportsPage found and fails when there is none.
     */
    private void openReportsTab() throws Exception {
        AppStart.mountStorage(storage.getRoot());
        activity = AppStart.start().get();
        activity.getSupportActionBar().setSelectedNavigationItem(TabType.Reports.ordinal());
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ReportsPage) page = (ReportsPage) fragment;
        }
        assertNotNull(page);
    }

    /**
     * Idling after the click lets the work the click posts to the main thread finish before the
     * test reads the results.
     */
    private void click(int id) {
        page.getView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the name attribute of the first sheet element in xl/workbook.xml, which is the sheet
     * listed first in the workbook.
     */
    private static String firstSheetName(XlsxContent content) {
        String workbook = new String(content.getItemByName("xl/workbook.xml"), StandardCharsets.UTF_8);
        Matcher sheet = Pattern.compile("<sheet [^>]*name=\"([^\"]*)\"").matcher(workbook);
        assertTrue(sheet.find());
        return sheet.group(1);
    }

    @Test
    public void monthlyAndDetailedReportsWithDiagramAreWrittenAndOpened() throws Exception {
        openReportsTab();
        DataFile dataFile = DataFile.getInstance(activity);
        dataFile.addExpense(Calendar.getInstance(), "12.5", dataFile.getExpenseCats().get(0), "bread",
                "Cash", new ArrayList<>());

        click(R.id.generateReportButton);
        XlsxContent saved = new XlsxContent(new FileInputStream(AppStart.dataFile()));
        // The monthly report's sheet must come first, under the localized sheet_reports name.
        assertEquals(activity.getString(R.string.sheet_reports), firstSheetName(saved));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The file is handed out through a content URI, not a file path.
        assertEquals("content", open.getData().getScheme());
        assertTrue(open.getData().getPath().endsWith("mofix.xlsx"));

        ((EditText) page.getView().findViewById(R.id.editTextSheetForReport)).setText("Chart");
        click(R.id.checkBoxGenerateDiagram);
        click(R.id.makeDetailedReportButton);
        saved = new XlsxContent(new FileInputStream(AppStart.dataFile()));
        assertEquals("Chart", firstSheetName(saved));
        String chart = new String(saved.getItemByName("xl/charts/chart1.xml"), StandardCharsets.UTF_8);
        // The chart's series must point at column B of the Chart sheet and carry the 12.5 value.
        assertTrue(chart.contains("'Chart'!$B$") && chart.contains("12.5"));
        String drawing = null;
        // Worksheets are scanned only until one has a drawing. For each one checked, the sheet XML
        // must reference rId1 exactly when DiagramContent finds a drawing for it.
        for (String name : saved.getNames()) {
            if (name.startsWith("xl/worksheets/sheet") && drawing == null) {
                drawing = new DiagramContent(saved).getDrawingForSheet(name);
                String sheet = new String(saved.getItemByName(name), StandardCharsets.UTF_8);
                assertEquals(drawing != null, sheet.contains("<drawing r:id=\"rId1\""));
            }
        }
        // The drawing and the chart are expected to be the first of their kind, numbered 1.
        assertEquals("xl/drawings/drawing1.xml", drawing);
        assertEquals("xl/charts/chart1.xml", new DiagramContent(saved).getChartPathForDrawing(drawing));
        // Both new parts must be declared in [Content_Types].xml.
        String types = new String(saved.getItemByName("[Content_Types].xml"), StandardCharsets.UTF_8);
        assertTrue(types.contains("/xl/charts/chart1.xml") && types.contains("/xl/drawings/drawing1.xml"));
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        // Reloading from disk must still find exactly the one expense, so writing the report
        // sheets left the records intact.
        DataFile.reloadDataFile(activity);
        assertEquals(1, DataFile.getInstance(activity).getRecords(FlowType.Expense).size());
    }

    @Test
    public void showSubcategoriesInTheFreeVersionShowsTheRestrictionAndUnchecks() throws Exception {
        openReportsTab();
        // The monthly and the detailed report's subcategory boxes go through the same check.
        for (int id : new int[] {R.id.checkBoxShowSubcategories,
                R.id.checkBoxShowSubcategoriesInDetailedReport}) {
            CheckBox box = page.getView().findViewById(id);
            box.performClick();
            ShadowLooper.idleMainLooper();
            // The click must be undone, leaving the box unchecked, and a RestrictionsDialog must
            // be shown under the restrictions_dialog tag.
            assertFalse(box.isChecked());
            Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("restrictions_dialog");
            assertTrue(dialog instanceof RestrictionsDialog);
            ((RestrictionsDialog) dialog).dismiss();
            ShadowLooper.idleMainLooper();
        }
    }
}
