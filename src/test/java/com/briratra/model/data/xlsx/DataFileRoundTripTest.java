/*
 * Exercises the workbook layer beneath the app's screens. CellUtils converts between zero-based
 * row and column indices and A1 references. XlsxStrings reads, deduplicates and saves the shared
 * string table. A full DataFile edit, save and reload then runs on a reset file. The last test
 * changes accounts, categories and records in one in-memory DataFile, saves once, reloads from
 * disk and asserts the reloaded state, so any change that lives only in memory fails it.
 */
package com.briratra.model.data.xlsx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.briratra.AppStart;
import com.briratra.model.data.gateway.ICategoryGateway;
import com.briratra.model.data.xlsx.categories.Category;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.data.xlsx.categories.CategoryType;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.internal.CellUtils;
import com.briratra.model.data.xlsx.internal.XlsxStrings;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.model.data.xlsx.sheet.recording.accounting.TransferRecord;
import com.briratra.model.data.xlsx.sheet.recording.debt.Debt;
import com.briratra.model.data.xlsx.sheet.recording.debt.DebtType;
import com.briratra.model.settings.DataFileManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/** The workbook engine the jobs rest on: A1 references, shared strings, save and reload. */
@RunWith(RobolectricTestRunner.class)
public class DataFileRoundTripTest {

    @Rule public TemporaryFolder storage = new TemporaryFolder();

    /**
     * Category names in list order, for comparing against expected lists.
     */
    private static List<String> names(List<? extends CategoryBase> categories) {
        List<String> names = new ArrayList<>();
        for (CategoryBase category : categories) names.add(category.getName());
        return names;
    }

    @Test
    public void cellReferencesAreZeroBasedWithLettersPastZ() throws Exception {
        // Row and column both start at 0, so (9, 25) is row 10, column Z.
        assertEquals("A1", CellUtils.cellIndexStr(0, 0));
        assertEquals("Z10", CellUtils.cellIndexStr(9, 25));
        // Columns past Z count in bijective base 26: 26 is AA, 701 is ZZ (26 + 26*26 − 1), and 702
        // is AAA.
        assertEquals("AA", CellUtils.columnIndexStr(26));
        assertEquals("ZZ", CellUtils.columnIndexStr(701));
        assertEquals("AAA", CellUtils.columnIndexStr(702));
        // Parsing reverses the mapping: AA7 gives column 26 and row 6, and lower-case letters
        // parse too.
        assertEquals(26, CellUtils.cellColIndex("AA7"));
        assertEquals(6, CellUtils.cellRowIndex("AA7"));
        assertEquals(702, CellUtils.cellColIndex("aaa1"));
        // A reference without letters throws XlsxException, and so does row 0, which has no
        // zero-based index.
        assertThrows(XlsxException.class, () -> CellUtils.cellColIndex("17"));
        assertThrows(XlsxException.class, () -> CellUtils.cellRowIndex("B0"));
    }

    @Test
    public void sharedStringsReuseEntriesAndSurviveSave() throws Exception {
        // Three entries; the second is rich text split into runs, plus a phonetic rPh run.
        XlsxStrings strings = new XlsxStrings("xl/sharedStrings.xml", new ByteArrayInputStream(
                ("<sst><si><t>Food</t></si><si><r><t>Fo</t></r><r><t>od</t></r><rPh><t>x</t></rPh></si>"
                        + "<si><t>Cash</t></si></sst>").getBytes(StandardCharsets.UTF_8)));
        // Index 1 reads Food: the runs are joined and the rPh text is left out.
        assertEquals("Food", strings.getString(1));
        // addString returns the index of the first equal entry, 0 here, instead of adding a
        // duplicate.
        assertEquals(0, strings.addString("Food"));
        // A new string is appended at the end, so it gets index 3 after three entries, and adding
        // it again returns 3.
        int added = strings.addString("Tom & <Jerry>");
        assertEquals(3, added);
        assertEquals(added, strings.addString("Tom & <Jerry>"));
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The ampersand and angle brackets must survive the save and the reparse.
        strings.save(saved);
        XlsxStrings reread = new XlsxStrings("xl/sharedStrings.xml",
                new ByteArrayInputStream(saved.toByteArray()));
        assertEquals("Tom & <Jerry>", reread.getString(added));
        // Reading one past the last index throws XlsxException.
        assertThrows(XlsxException.class, () -> reread.getString(added + 1));
    }

    @Test
    public void recordsAccountsAndCategoriesSurviveSaveAndReload() throws Exception {
        Context context = AppStart.app();
        AppStart.mountStorage(storage.getRoot());
        // resetFile gives a fresh data file, so the balances and lists below start from a known
        // base.
        new DataFileManager(context).resetFile();
        DataFile dataFile = DataFile.getInstance(context);
        Calendar day = new GregorianCalendar(2024, Calendar.MARCH, 5);
        List<Category> expenseCats = dataFile.getExpenseCats();
        // The list from before the edits; its entries 1 and 2 are the categories renamed and
        // deleted below.
        Category food = expenseCats.get(0);
        dataFile.addAccount("Card", 100);
        dataFile.addAccount("Old", 5);
        dataFile.addExpense(day, "12.5", food, "Tom & <Jerry>", "Card", new ArrayList<>());
        dataFile.addProfit(day, "1000", dataFile.getProfitCats().get(0), "pay", "Cash", new ArrayList<>());
        dataFile.addTransfer(day, "40", "Cash", "Card", "move", new ArrayList<>());
        dataFile.addDebt(DebtType.ILent, "30", day, day, "Bob", "lunch", "Cash");
        // The rename must also reach records already entered, as the Visa checks after the reload
        // show.
        dataFile.renameAccount("Card", "Visa");
        dataFile.deleteAcc("0", "Old");
        dataFile.addExpenseCat("Books", "50");
        dataFile.renameCategory(expenseCats.get(1), new Category("Travel", CategoryType.Expense, 0, 0));
        dataFile.deleteCat(ICategoryGateway.DeleteCategoryType.DeleteCategoryOnly, expenseCats.get(2),
                CategoryType.Expense);
        dataFile.saveAndUpdate(context);

        DataFile.reloadDataFile(context);
        dataFile = DataFile.getInstance(context);
        assertEquals(Arrays.asList("Cash", "Visa"), dataFile.getAccountNames());
        // The renamed category keeps its position, the deleted one is gone and Books is appended
        // last.
        assertEquals(Arrays.asList("Food", "Travel", "Debt", "Books"), names(dataFile.getExpenseCats()));
        // Visa: 100 opening balance + 40 transferred in − 12.50 expense = 127.50.
        assertEquals(new BigDecimal("127.50"), dataFile.getAccountBal("Visa", true));
        // With these changes alone, Cash gets 1000 profit − 40 transfer − 30 lent = 930.00.
        assertEquals(new BigDecimal("930.00"), dataFile.getAccountBal("Cash", true));
        AccountingRecord expense = dataFile.getRecords(FlowType.Expense).get(0);
        assertEquals("Tom & <Jerry>", expense.getDescription());
        assertEquals("Visa", expense.getAccount());
        assertEquals(12.5, expense.getSumValue(), 0);
        assertEquals(1, dataFile.getRecords(FlowType.Profit).size());
        TransferRecord transfer = (TransferRecord) dataFile.getRecords(FlowType.Transfer).get(0);
        // Transfer direction after the rename: source Cash, destination now Visa.
        assertEquals("Cash>Visa", transfer.getSrcAccount() + ">" + transfer.getDstAccount());
        // The one debt added is found at index 1, with its subject and type intact.
        Debt debt = dataFile.getDebtSheet().getDebtByIndex(1);
        assertEquals("Bob", debt.getSubject());
        assertEquals(DebtType.ILent, debt.getDebtType());
    }
}
