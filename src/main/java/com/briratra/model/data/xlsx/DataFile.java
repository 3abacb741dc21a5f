/*
 * Loads the app's data workbook, an xlsx zip, into memory and exposes one wrapper object per
 * sheet: expenses, profits, transfers, debts, accounts, both category lists, SMS templates and
 * on-demand reports. getInstance builds a single shared object. init parses the zip and finds each
 * sheet's relationship id by its localized name, adding the accounts, transfer and debt sheets
 * when they are absent. It then builds the wrappers, runs the Updater and refreshes every sheet.
 * Each mutation goes to its sheet and then marks the category cache and the auto-fill dictionary
 * as stale. Saving writes a temp zip, re-initializes this object from it, copies it over the data
 * file only if that succeeds, and records the file time so isAlienChanged can spot edits made
 * elsewhere.
 */
package com.briratra.model.data.xlsx;

import android.content.Context;

import com.briratra.MofixException;
import com.briratra.R;
import com.briratra.StringHelper;
import com.briratra.model.data.IDataFile;
import com.briratra.model.data.TmpFileManager;
import com.briratra.model.data.gateway.ICategoryGateway;
import com.briratra.model.data.xlsx.categories.Category;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.data.xlsx.categories.CategoryType;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.internal.XlsxContentTypes;
import com.briratra.model.data.xlsx.internal.XlsxStrings;
import com.briratra.model.data.xlsx.internal.XlsxStyles;
import com.briratra.model.data.xlsx.internal.XlsxUtil;
import com.briratra.model.data.xlsx.internal.XlsxWorkbook;
import com.briratra.model.data.xlsx.internal.relationships.RootRelationships;
import com.briratra.model.data.xlsx.internal.relationships.WorkbookRelationships;
import com.briratra.model.data.xlsx.internal.relationships.XlsxRelationships;
import com.briratra.model.data.xlsx.sheet.Cell;
import com.briratra.model.data.xlsx.sheet.XlsxContent;
import com.briratra.model.data.xlsx.sheet.XlsxSheet;
import com.briratra.model.data.xlsx.sheet.account.Account;
import com.briratra.model.data.xlsx.sheet.account.AccountCacheUpdater;
import com.briratra.model.data.xlsx.sheet.account.AccountSheet;
import com.briratra.model.data.xlsx.sheet.categories.CategoriesSheet;
import com.briratra.model.data.xlsx.sheet.categories.ExpenseCategoriesSheet;
import com.briratra.model.data.xlsx.sheet.categories.ProfitCategoriesSheet;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingPeriod;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AdditionalFieldValue;
import com.briratra.model.data.xlsx.sheet.recording.accounting.FlowSheetWithVarFields;
import com.briratra.model.data.xlsx.sheet.recording.accounting.TransferSheet;
import com.briratra.model.data.xlsx.sheet.recording.accounting.flow.ExpenseSheet;
import com.briratra.model.data.xlsx.sheet.recording.accounting.flow.FlowSheet;
import com.briratra.model.data.xlsx.sheet.recording.accounting.flow.ProfitSheet;
import com.briratra.model.data.xlsx.sheet.recording.debt.Debt;
import com.briratra.model.data.xlsx.sheet.recording.debt.DebtSheet;
import com.briratra.model.data.xlsx.sheet.recording.debt.DebtType;
import com.briratra.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.model.data.xlsx.sheet.sms.SmsSheet;
import com.briratra.model.data.xlsx.update.Updater;
import com.briratra.model.report.ReportSheet;
import com.briratra.model.settings.DataFileManager;
import com.briratra.model.utils.FileLogger;
import com.briratra.model.utils.NumberPresenter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DataFile implements IDataFile {
    /**
     * Language codes. RussianLanguage is matched case-insensitively by isRussianLanguage.
     * UnknownLanguage marks failed detection and makes setLanguage leave the locale alone.
     */
    public final static String RussianLanguage = "ru";
    public final static String UnknownLanguage = "unknown";
    private final static String EnglishLanguage = "en";

    /**
     * Held only by save(Context), so two saves cannot interleave their temp-file writes and
     * copies. Reads and edits of the in-memory sheets do not take this lock.
     */
    private final static Object WriteMutex = new Object();

    /**
     * Lazily created by getInstance. reloadDataFile re-initializes this object in place instead of
     * replacing it.
     */
    private static DataFile instance;
    /**
     * Last-modified time of the data file, taken after construction, reload and save.
     * isAlienChanged compares the file's current time against it.
     */
    private static long fileTime;
    /**
     * Static, so it is shared by every instance and replaced by each init. save takes both the
     * entry order and the bytes of unparsed entries from here.
     */
    private static XlsxContent xlsxContent;

    /**
     * These three are static while the remaining parts below are per instance. isFileOk still
     * snapshots and restores them along with the instance fields.
     */
    private static XlsxWorkbook document;
    private static RootRelationships rootRelationships;
    private static String language;
    /**
     * Parsed xlsx parts that init rebuilds from the zip contents on every call. save serializes
     * them back in place of their raw bytes.
     */
    private XlsxContentTypes contentTypes;
    private WorkbookRelationships documentRelationships;
    private XlsxStrings strings;
    private XlsxStyles styles;

    /**
     * Sheet wrappers set by init's relationship loop. A field whose id matches no relationship
     * keeps its previous value, which is null on the first load.
     */
    private ExpenseSheet expenseSheet;
    private ExpenseCategoriesSheet expenseCategoriesSheet;
    private ProfitSheet profitSheet;
    private ProfitCategoriesSheet profitCategoriesSheet;
    private TransferSheet transferSheet;
    private SmsSheet smsSheet;
    private AccountSheet accountsSheet;
    /**
     * Only createSheetReportByName sets this, and init clears it. It stays null until a report is
     * requested.
     */
    private ReportSheet sheetReports;
    private DebtSheet debtSheet;
    /**
     * Both are rebuilt on every init from the freshly created sheet objects, so they never point
     * at sheets from an earlier load.
     */
    private AutoFillDictionaryProvider autoFillDictionaryProvider;
    private DataFileCache cache;

    /**
     * The order of steps matters. The language is fixed and applied before init, because init
     * resolves every sheet name through StringHelper string resources. The file time is recorded
     * last, after the file has been fully read.
     */
    private DataFile(InputStream inputStream, Context context) throws IOException, XlsxException {
        FileLogger.logCall();
        // This assigns the static field, and getLanguage returns the cached static when it is set.
        // So once a language is known, it is never detected again for later files; an unknown one
        // is detected again.
        language = getLanguage(context);
        setLanguage(context, language);
        StringHelper.initIfNeeded(context);
        init(context, inputStream);
        saveFileTime(context);
    }

    /**
     * Returns the relationship id of the accounts sheet, creating the sheet first when the
     * workbook has none by that name. Two successive getNewRID values are drawn: the first names
     * the new part's target and the second becomes its relationship id.
     */
    private String addAccountsSheetIfNeededAndGetId(String accountSheetName) throws XlsxException {
        String idSheetAccounts = document.getSheetWithName(accountSheetName).getRId();
        if (idSheetAccounts == null) {
            String target = documentRelationships.getNewRID();
            String idSheetAccountsTmp = documentRelationships.getNewRID();
            // The new sheet part is placed in the zip contents before it is registered in the
            // content types, the workbook and its relationships.
            xlsxContent.addAccountsSheet(target, strings);
            idSheetAccounts = addSheetDataAndGetId(accountSheetName, target, idSheetAccountsTmp);
        }
        return idSheetAccounts;
    }

    /**
     * Adds the localized correction name to both the expense and the profit category lists, with a
     * null subcategory, on every call. It returns a Category with both amounts zero. How a name
     * that already exists is handled is left to the categories sheets.
     */
    private Category addCorrectionCategory() throws MofixException {
        String correctionName = StringHelper.getString(R.string.correction_category);
        addExpenseCat(correctionName, null);
        addProfitCat(correctionName, null);
        return new Category(correctionName, null, 0.0, 0.0);
    }

    /**
     * Same create-if-missing steps as the accounts helper, but for the debt sheet.
     * xlsxContent.addDebtSheet supplies the part contents.
     */
    private String addDebtSheetIfNeededAndGetId(String debtSheetName) throws XlsxException {
        String idSheetDebt = document.getSheetWithName(debtSheetName).getRId();
        if (idSheetDebt == null) {
            String target = documentRelationships.getNewRID();
            String idSheetDebtTmp = documentRelationships.getNewRID();
            xlsxContent.addDebtSheet(target, strings);
            idSheetDebt = addSheetDataAndGetId(debtSheetName, target, idSheetDebtTmp);
        }
        return idSheetDebt;
    }

    /**
     * Same create-if-missing steps, but the report sheet is also moved to the front of the
     * workbook on every call, whether it was just created or already existed.
     */
    private String addReportSheetIfNeededAndGetId(String sheetReportsName) throws XlsxException {
        String idSheetReports = document.getSheetWithName(sheetReportsName).getRId();
        if (idSheetReports == null) {
            String target = documentRelationships.getNewRID();
            String idSheetReportsTmp = documentRelationships.getNewRID();
            xlsxContent.addReportsSheet(target, strings);
            idSheetReports = addSheetDataAndGetId(sheetReportsName, target, idSheetReportsTmp);
        }
        document.moveSheetToBeginIfNeeded(sheetReportsName);
        return idSheetReports;
    }

    /**
     * If the sheet exists it is only moved to the front. If it is missing, the helper above
     * creates it and moves it, so both paths end with the sheet first.
     */
    private String addReportSheetToTheBeginAndGetId(String sheetReportsName) throws XlsxException {
        String idSheetReports = document.getSheetWithName(sheetReportsName).getRId();
        if (idSheetReports == null) {
            idSheetReports = addReportSheetIfNeededAndGetId(sheetReportsName);
        } else {
            document.moveSheetToBeginIfNeeded(sheetReportsName);
        }
        return idSheetReports;
    }

    /**
     * Registers a new sheet part in three places: the content types, the workbook's sheet list and
     * the workbook relationships. It then reads the id back through the workbook by name, so the
     * result is whatever the workbook now reports for that name.
     */
    private String addSheetDataAndGetId(String sheetName, String target, String idSheetTmp) throws XlsxException {
        contentTypes.addSheetIfNeed(target);
        document.addSheetIfNeed(target, sheetName, idSheetTmp, -1);
        documentRelationships.addSheetIfNeed(target, idSheetTmp);
        String sheetId = document.getSheetWithName(sheetName).getRId();
        // A null id means the name still does not resolve after registration. This is raised as an
        // XlsxException instead of being returned to callers that compare ids.
        if (sheetId == null)
            throw new XlsxException("Sheet " + sheetName + " not found.");

        return sheetId;
    }

    private String addTransferSheetIfNeededAndGetId(String transferSheetName) throws XlsxException {
        String idSheetTransfer = document.getSheetWithName(transferSheetName).getRId();
        if (idSheetTransfer == null) {
            String target = documentRelationships.getNewRID();
            String idSheetTransferTmp = documentRelationships.getNewRID();
            xlsxContent.addTransfersSheet(target, strings);
            idSheetTransfer = addSheetDataAndGetId(transferSheetName, target, idSheetTransferTmp);
        }
        return idSheetTransfer;
    }

    /**
     * Wraps a fresh copy-stream over the stored bytes of one zip entry. An unknown path fails
     * inside getItemByName or the XlsxSheet parser.
     */
    private XlsxSheet createSheetInstance(String path) throws IOException, XlsxException {
        return new XlsxSheet(path, new ByteArrayInputStream(xlsxContent.getItemByName(path)));
    }

    /**
     * Makes sure the named report sheet exists and comes first, then finds its relationship and
     * builds the ReportSheet with its full part path. The result is stored in sheetReports, so
     * getSheetReports() and save then use it. If no relationship matches, the field keeps whatever
     * an earlier call left there.
     */
    private ReportSheet createSheetReportByName(String sheetReportName) throws XlsxException, IOException {
        String idSheetReports = addReportSheetToTheBeginAndGetId(sheetReportName);
        String docPath = rootRelationships.getDocumentPath();
        String path;
        for (XlsxRelationships.Relationship relationship : documentRelationships.getWorksheet()) {
            // The path is the parent of the workbook path plus "/" plus the relationship target.
            // For example, parent "xl" and target "worksheets/sheet3.xml" give
            // "xl/worksheets/sheet3.xml".
            path = XlsxUtil.getParentPath(docPath) + "/" + relationship.getTarget();
            // compareTo equal to 0 is plain string equality. The loop does not stop at a match, so
            // every relationship is visited.
            if (relationship.getId().compareTo(idSheetReports) == 0)
                sheetReports = new ReportSheet(sheetReportName, path, xlsxContent, contentTypes, currentLanguage());
        }
        if (sheetReports == null)
            throw new XlsxException("Error in creating sheetReports, idSheetReports: " + idSheetReports + "sheetReportName: " + sheetReportName);
        return sheetReports;
    }

    /**
     * The Updater receives this fully wired instance. After it runs, every sheet is refreshed and
     * the caches are marked stale.
     */
    private void doLastInitStep(final Context context) throws XlsxException {
        new Updater(context).update(this);
        updateSheets();
    }

    /**
     * Only the first call reads the data file. Later calls return the same object even if the file
     * changed on disk; isAlienChanged and reloadDataFile exist for that case.
     */
    public static DataFile getInstance(Context context) throws IOException, XlsxException {
        if (instance == null) {
            DataFileManager dataFileManager = new DataFileManager(context);
            instance = new DataFile(dataFileManager.getDataFileIStream(), context);
        }
        return instance;
    }

    /**
     * Parses the data file on its own, separately from the loaded model, only to probe the
     * language. Any exception or OutOfMemoryError is logged and turns into UnknownLanguage.
     */
    public static String getLanguage(Context context) {
        try {
            //required for resolving sheet names from resources
            StringHelper.initIfNeeded(context);
            DataFileManager dataFileManager = new DataFileManager(context);
            // This local variable shadows the static field, so probing never replaces the contents
            // the singleton has loaded.
            XlsxContent xlsxContent = new XlsxContent(dataFileManager.getDataFileIStream());
            return getLanguage(xlsxContent);
        } catch (Exception | OutOfMemoryError e) {
            FileLogger.logMessage("Exception - " + e.getMessage());
            return UnknownLanguage;
        }
    }

    /**
     * Returns the cached static language if a known one is set. Otherwise it probes the workbook for
     * an indicator sheet per language, in the order ru, en, de, fr, es, and the first sheet found
     * wins. Any parse error yields UnknownLanguage.
     */
    private static String getLanguage(XlsxContent xlsxContent) {
        FileLogger.logCall();
        if (language != null && !language.equals(UnknownLanguage))
            return language;
        try {
            FileLogger.logMessage("Trying to detect lang");

            // Without an office document entry there is no workbook to inspect, so the result is
            // UnknownLanguage.
            String docName = xlsxContent.getRootRelations().getOfficeDocument();
            if (docName == null)
                return UnknownLanguage;

            FileLogger.logMessage("check ru");

            // A separate local workbook parse that shadows the static document field.
            XlsxWorkbook document = new XlsxWorkbook(docName, new ByteArrayInputStream(xlsxContent.getItemByName(docName)));
            // As everywhere in this class, the object from getSheetWithName is used directly and a
            // null rId means no sheet has that name.
            String id = document.getSheetWithName(StringHelper.getString(R.string.lang_indicator_ru)).getRId();
            if (id != null)
                return RussianLanguage;

            FileLogger.logMessage("check en");

            id = document.getSheetWithName(StringHelper.getString(R.string.lang_indicator_en)).getRId();
            if (id != null)
                return EnglishLanguage;

            FileLogger.logMessage("check de");
            id = document.getSheetWithName(StringHelper.getString(R.string.lang_indicator_de)).getRId();
            if (id != null)
                return "de";

            FileLogger.logMessage("check fr");
            id = document.getSheetWithName(StringHelper.getString(R.string.lang_indicator_fr)).getRId();
            if (id != null)
                return "fr";

            FileLogger.logMessage("check es");
            id = document.getSheetWithName(StringHelper.getString(R.string.lang_indicator_es)).getRId();
            if (id != null)
                return "es";

        } catch (Exception e) {
        }
        return UnknownLanguage;
    }

    /**
     * Used for the five sheets a data file must already contain. A missing one aborts init, unlike
     * the accounts, transfer and debt sheets, which are created.
     */
    private String getSheetId(String name) throws XlsxException {
        String id = document.getSheetWithName(name).getRId();
        if (id == null)
            throw new XlsxException("DataFile.getSheetId: Sheet " + name + " not found.");
        return id;
    }

    /**
     * Rebuilds the whole in-memory model from a stream. It is called by the constructor, by reload
     * and by isFileOk. Fields other than sheetReports are overwritten only as each step succeeds,
     * so an exception midway leaves a mix of old and new objects for the caller to deal with.
     */
    private void init(Context context, InputStream dataStream) throws IOException, XlsxException {
        StringHelper.initIfNeeded(context);
        sheetReports = null;

        // The names depend on the current locale. A workbook whose sheets carry names from another
        // language fails at getSheetId below.
        String sheetExpenseName = StringHelper.getString(R.string.sheet_expense);
        String sheetProfitName = StringHelper.getString(R.string.sheet_profit);
        String sheetDebtName = StringHelper.getString(R.string.sheet_debp);
        String sheetTransferName = StringHelper.getString(R.string.sheet_transfer);
        String sheetExpenseCatName = StringHelper.getString(R.string.sheet_expense_cat);
        String sheetProfitCatName = StringHelper.getString(R.string.sheet_profit_cat);
        String sheetSmsName = StringHelper.getString(R.string.sheet_sms);
        String sheetAccountName = StringHelper.getString(R.string.sheet_account);

        // The static zip contents are replaced first, and every later part is read out of this new
        // content.
        xlsxContent = new XlsxContent(dataStream);
        // "[Content_Types].xml" is the fixed part name that the OPC packaging used by xlsx gives
        // to the content types.
        contentTypes = new XlsxContentTypes("[Content_Types].xml", new ByteArrayInputStream(xlsxContent.getItemByName("[Content_Types].xml")));
        rootRelationships = xlsxContent.getRootRelations();
        // The workbook path from the root relationships locates the workbook, and its parent
        // folder is the base for sheet relationship targets below.
        String docPath = rootRelationships.getDocumentPath();
        documentRelationships = xlsxContent.getWorkbookRelations();
        document = new XlsxWorkbook(docPath, new ByteArrayInputStream(xlsxContent.getItemByName(docPath)));//К книге Excel
        strings = xlsxContent.getStrings();//К строкам из книги Excel
        styles = xlsxContent.getStyles();//К стилям книги Excel

        // Required sheets are looked up before any optional sheet is created. A file missing one
        // is therefore rejected before the workbook or the content types are modified.
        String idSheetExpense = getSheetId(sheetExpenseName);
        String idSheetExpenseCat = getSheetId(sheetExpenseCatName);
        String idSheetProfit = getSheetId(sheetProfitName);
        String idSheetProfitCat = getSheetId(sheetProfitCatName);
        String idSheetSms = getSheetId(sheetSmsName);
        String idSheetAccounts = addAccountsSheetIfNeededAndGetId(sheetAccountName);
        String idSheetTransfer = addTransferSheetIfNeededAndGetId(sheetTransferName);
        String idSheetDebt = addDebtSheetIfNeededAndGetId(sheetDebtName);

        String path;
        // Each sheet relationship feeds at most one wrapper through the else-if chain.
        // Relationships whose id matches none of the eight, such as report sheets, are skipped
        // here.
        for (XlsxRelationships.Relationship relationship : xlsxContent.getSheetsRelations()) {
            path = XlsxUtil.getParentPath(docPath) + "/" + relationship.getTarget();
            if (relationship.getId().compareTo(idSheetExpense) == 0)
                expenseSheet = new ExpenseSheet(this, createSheetInstance(path));
            else if (relationship.getId().compareTo(idSheetExpenseCat) == 0)
                expenseCategoriesSheet = new ExpenseCategoriesSheet(this, createSheetInstance(path));
            else if (relationship.getId().compareTo(idSheetProfit) == 0)
                profitSheet = new ProfitSheet(this, createSheetInstance(path));
            else if (relationship.getId().compareTo(idSheetProfitCat) == 0)
                profitCategoriesSheet = new ProfitCategoriesSheet(this, createSheetInstance(path));
            else if (relationship.getId().compareTo(idSheetSms) == 0)
                smsSheet = new SmsSheet(this, createSheetInstance(path));
            else if (relationship.getId().compareTo(idSheetAccounts) == 0)
                accountsSheet = new AccountSheet(this, createSheetInstance(path));
            else if (relationship.getId().compareTo(idSheetTransfer) == 0)
                transferSheet = new TransferSheet(this, createSheetInstance(path));
            else if (relationship.getId().compareTo(idSheetDebt) == 0)
                debtSheet = new DebtSheet(this, createSheetInstance(path));
        }

        // These must come after the loop because they capture the sheet objects just built.
        autoFillDictionaryProvider = new AutoFillDictionaryProvider(expenseSheet, profitSheet, transferSheet, debtSheet);
        cache = new DataFileCache(expenseCategoriesSheet, profitCategoriesSheet);

        // Runs last because the Updater and the sheet refreshes need every field set. The
        // following call repeats the staleness marking, which still happens if updateSheets
        // stopped early on a NullPointerException.
        doLastInitStep(context);
        refreshCacheInTheFuture();
    }

    /**
     * Any failure reading the file's time counts as a change, so callers take the reload path.
     */
    public static boolean isAlienChanged(Context context) {
        boolean isChanged;
        try {
            DataFileManager dataFileManager = new DataFileManager(context);
            isChanged = dataFileManager.getDataFile().lastModified() != fileTime;
        } catch (Exception e) {
            isChanged = true;
        }
        return isChanged;
    }

    /**
     * Snapshots every field that init writes, static ones included. If init throws an
     * XlsxException or IOException, the object is restored exactly and false is returned. Other
     * exceptions propagate without a restore. On success the newly parsed objects stay in place.
     */
    private boolean isFileOk(Context context, InputStream iStream) {
        XlsxContent oldXlsxContent = xlsxContent;
        XlsxContentTypes oldContentTypes = contentTypes;
        RootRelationships oldRootRelationships = rootRelationships;
        WorkbookRelationships oldDocumentRelationships = documentRelationships;
        XlsxWorkbook oldDocument = document;
        XlsxStrings oldStrings = strings;
        XlsxStyles oldStyles = styles;
        ExpenseSheet oldExpenseSheet = expenseSheet;
        ExpenseCategoriesSheet oldExpenseCategoriesSheet = expenseCategoriesSheet;
        ProfitSheet oldProfitSheet = profitSheet;
        ProfitCategoriesSheet oldProfitCategoriesSheet = profitCategoriesSheet;
        SmsSheet oldSmsSheet = smsSheet;
        AccountSheet oldAccountsSheet = accountsSheet;
        TransferSheet oldTransferSheet = transferSheet;
        DebtSheet oldDebtSheet = debtSheet;
        ReportSheet oldSheetReports = sheetReports;
        AutoFillDictionaryProvider oldAutoFillDictionaryProvider = autoFillDictionaryProvider;
        DataFileCache oldCache = cache;
        try {
            init(context, iStream);
        } catch (XlsxException | IOException e) {
            xlsxContent = oldXlsxContent;
            contentTypes = oldContentTypes;
            rootRelationships = oldRootRelationships;
            documentRelationships = oldDocumentRelationships;
            document = oldDocument;
            strings = oldStrings;
            styles = oldStyles;
            expenseSheet = oldExpenseSheet;
            expenseCategoriesSheet = oldExpenseCategoriesSheet;
            profitSheet = oldProfitSheet;
            profitCategoriesSheet = oldProfitCategoriesSheet;
            smsSheet = oldSmsSheet;
            accountsSheet = oldAccountsSheet;
            transferSheet = oldTransferSheet;
            debtSheet = oldDebtSheet;
            sheetReports = oldSheetReports;
            autoFillDictionaryProvider = oldAutoFillDictionaryProvider;
            cache = oldCache;
            return false;
        }
        return true;
    }

    /**
     * Detects the language only when none is stored. An UnknownLanguage result is stored as well,
     * and it yields false.
     */
    public static boolean isRussianLanguage(Context context) {
        FileLogger.logCall();
        if (language == null)
            language = getLanguage(context);
        FileLogger.logMessage("Lang - " + language);
        return isRussianLanguage(language);
    }

    /**
     * Case-insensitive, so "RU" also matches. A null argument throws NullPointerException from the
     * method call.
     */
    public static boolean isRussianLanguage(String language) {
        return language.equalsIgnoreCase(RussianLanguage);
    }

    /**
     * Neither step recomputes anything now. The cache is told to recompute expense figures later,
     * and the dictionary learns that expense data changed.
     */
    private void refreshExpenseCacheInTheFuture() {
        cache.refreshExpenseCacheInTheFuture();
        autoFillDictionaryProvider.notifyExpenseChanged();
    }

    private void refreshProfitCacheInTheFuture() {
        cache.refreshProfitCacheInTheFuture();
        autoFillDictionaryProvider.notifyProfitChanged();
    }

    /**
     * The first call builds the instance, which reads the file. Otherwise the existing instance is
     * re-initialized in place, so references already handed out stay the same object.
     */
    public static void reloadDataFile(Context context) throws IOException, XlsxException {
        DataFile df = DataFile.instance;
        if (df == null)
            DataFile.getInstance(context);
        else
            df.reload(context);
    }

    /**
     * A null context makes this a no-op. The reload finishes before the background account cache
     * update is started.
     */
    public static void reloadFileAndUpdateWidgets(Context context) throws IOException, XlsxException {
        if (context == null)
            return;
        DataFile.reloadDataFile(context);
        DataFile.updateWidgets(context);
    }

    /**
     * Renames the category in the records sheet first and then in the category list. Only the
     * list's result is returned.
     */
    private CategoryBase renameCategory(CategoryBase oldCategory, CategoryBase newCategory, FlowSheet flowSheet, CategoriesSheet categoriesSheet) {
        flowSheet.renameCategory(oldCategory, newCategory);
        return categoriesSheet.renameCategory(oldCategory, newCategory);
    }

    /**
     * Rewrites every zip entry in the order given by xlsxContent.getNames. An entry backed by a
     * parsed object is serialized from that object, so in-memory edits are written. Any other
     * entry is copied from the bytes originally loaded.
     */
    private void save(OutputStream oStream) throws IOException, XlsxException {
        ZipOutputStream zipOStream = new ZipOutputStream(oStream);
        try {
            for (String name : xlsxContent.getNames()) {
                zipOStream.putNextEntry(new ZipEntry(name));
                // The first path that matches wins. The report and debt checks guard against null
                // because those fields can be unset, while the others are dereferenced directly.
                if (name.compareTo(contentTypes.getPath()) == 0)
                    contentTypes.save(zipOStream);
                else if (name.compareTo(document.getPath()) == 0)
                    document.save(zipOStream);
                else if (name.compareTo(documentRelationships.getPath()) == 0)
                    documentRelationships.save(zipOStream);
                else if (name.compareTo(strings.getPath()) == 0)
                    strings.save(zipOStream);
                else if (name.compareTo(styles.getPath()) == 0)
                    styles.save(zipOStream);
                else if (name.compareTo(expenseSheet.getPath()) == 0)
                    expenseSheet.save(zipOStream);
                else if (name.compareTo(expenseCategoriesSheet.getPath()) == 0)
                    expenseCategoriesSheet.save(zipOStream);
                else if (name.compareTo(profitSheet.getPath()) == 0)
                    profitSheet.save(zipOStream);
                else if (name.compareTo(profitCategoriesSheet.getPath()) == 0)
                    profitCategoriesSheet.save(zipOStream);
                else if (name.compareTo(smsSheet.getPath()) == 0)
                    smsSheet.save(zipOStream);
                else if (name.compareTo(accountsSheet.getPath()) == 0)
                    accountsSheet.save(zipOStream);
                else if (name.compareTo(transferSheet.getPath()) == 0)
                    transferSheet.save(zipOStream);
                else if (sheetReports != null && name.compareTo(sheetReports.getPath()) == 0)
                    sheetReports.save(zipOStream);
                else if (debtSheet != null && name.compareTo(debtSheet.getPath()) == 0)
                    debtSheet.save(zipOStream);
                else
                    zipOStream.write(xlsxContent.getItemByName(name));
                zipOStream.closeEntry();
            }
        } finally {
            // Runs even when an entry fails. Closing a ZipOutputStream finishes the archive and
            // also closes oStream.
            zipOStream.close();
        }
    }

    /**
     * Reads the data file's modification time into the static field that isAlienChanged compares
     * against.
     */
    private static void saveFileTime(Context context) {
        DataFileManager dataFileManager = new DataFileManager(context);
        fileTime = dataFileManager.getDataFile().lastModified();
    }

    /**
     * Returns false when the language is null or unknown, without touching resources. Otherwise it
     * applies the locale and returns true.
     */
    public static boolean setLanguage(Context context, String language) {
        FileLogger.logCall();
        boolean isLanguageSet = true;
        if (language == null || language.equals(UnknownLanguage)) {
            isLanguageSet = false;
            FileLogger.logMessage("Lang not set");
        } else
            setLanguageInternal(context, language);
        return isLanguageSet;
    }

    /**
     * Delegates the locale change to LocaleManager.checkResourcesConfiguration, which receives the
     * language code.
     */
    private static void setLanguageInternal(Context context, String language) {
        LocaleManager.checkResourcesConfiguration(context, language);
    }

    /**
     * Refreshes every sheet in a fixed order. A NullPointerException from a sheet field that is
     * still null is printed and swallowed, which also skips the remaining refreshes and the
     * staleness marking at the end.
     */
    private void updateSheets() throws XlsxException {
        try {
            expenseSheet.refresh();
            expenseCategoriesSheet.refresh();
            profitSheet.refresh();
            profitCategoriesSheet.refresh();
            transferSheet.refresh();
            accountsSheet.refresh();
            smsSheet.refresh();
            debtSheet.refresh();
            refreshCacheInTheFuture();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the account cache update in the background and returns without waiting for it.
     */
    public static void updateWidgets(Context context) {
        (new AccountCacheUpdater(context)).updateInBackground();
    }

    /**
     * Only adds the row. Neither the cache nor the dictionary is marked stale here, unlike in
     * editAccount.
     */
    @Override
    public void addAccount(String account, double initialBalance) {
        accountsSheet.addAccount(account, initialBalance);
    }

    /**
     * Debt changes affect only the auto-fill dictionary; the category caches are left alone.
     */
    @Override
    public void addDebt(DebtType type, String sum, Calendar date, Calendar deadLine, String subject, String description, String account) throws MofixException {
        debtSheet.addDebt(type, sum, date, deadLine, subject, description, account);
        autoFillDictionaryProvider.notifyDebtChanged();
    }

    /**
     * Returns whatever id the expense sheet's addFlow gives for the new record, then marks only
     * the expense side stale.
     */
    @Override
    public int addExpense(Calendar selectedDate, String Sum, CategoryBase selectedCategory, String note, String account, List<AdditionalFieldValue> additionalFieldsValues) throws MofixException {
        int returnId = expenseSheet.addFlow(selectedDate, Sum, selectedCategory, account, note, additionalFieldsValues);
        refreshExpenseCacheInTheFuture();
        return returnId;
    }

    /**
     * Adds the name and its optional subcategory to the expense list, then marks the expense side
     * stale.
     */
    @Override
    public void addExpenseCat(String name, String subcategory) throws MofixException {
        expenseCategoriesSheet.addCategory(name, subcategory);
        refreshExpenseCacheInTheFuture();
    }

    @Override
    public int addProfit(Calendar selectedDate, String Sum, CategoryBase selectedCategory, String note, String account, List<AdditionalFieldValue> additionalFieldsValues) throws MofixException {
        int returnId = profitSheet.addFlow(selectedDate, Sum, selectedCategory, account, note, additionalFieldsValues);
        refreshProfitCacheInTheFuture();
        return returnId;
    }

    @Override
    public void addProfitCat(String name, String subcategory) throws MofixException {
        profitCategoriesSheet.addCategory(name, subcategory);
        refreshProfitCacheInTheFuture();
    }

    public void addTemplate(DataSmsTemplate dataSmsTemplate) throws MofixException {
        smsSheet.addTemplate(dataSmsTemplate);
    }

    /**
     * A transfer touches two accounts, so every cache and dictionary kind is marked stale, not
     * just one side.
     */
    @Override
    public void addTransfer(Calendar selectedDate, String sum, String accountFrom, String accountTo, String comment, List<AdditionalFieldValue> additionalFieldsValues) throws MofixException {
        transferSheet.addTransfer(selectedDate, sum, accountFrom, accountTo, comment, additionalFieldsValues);
        refreshCacheInTheFuture();
    }

    @Override
    public void changeExpenseCatBudget(double value, CategoryBase category) {
        expenseCategoriesSheet.changeCategoryBudget(value, category);
        refreshExpenseCacheInTheFuture();
    }

    /**
     * A new initial balance shifts every balance of that account, so all caches are marked stale.
     */
    @Override
    public void changeInitialBalance(double correctedBalance, String accountId) throws MofixException {
        accountsSheet.changeInitialBalance(correctedBalance, accountId);
        refreshCacheInTheFuture();
    }

    /**
     * Uses the localized correction name as both the note and the category, with today's date. The
     * correction category is re-added to both lists on every call.
     */
    @Override
    public void correctBalance(double actualBalance, String accountId) throws MofixException {
        Category category = addCorrectionCategory();
        correctBalance(actualBalance, accountId, StringHelper.getString(R.string.correction_category), category, Calendar.getInstance());
    }

    /**
     * Books the gap between the actual balance and the stored one, initial balance included, as a
     * profit or an expense. For example, actual 100 and stored 120.5 give diff -20.5, which
     * becomes an expense of 20.5. A null or empty account id, or an absolute gap under 0.01,
     * changes nothing.
     */
    @Override
    public void correctBalance(double actualBalance, String accountId, String correctionText, CategoryBase correctionCategory, Calendar currentDate) throws MofixException {
        if (accountId == null || accountId.equals(""))
            return;
        double currentBalance = getAccountBal(accountId, true).doubleValue();
        Double diff = actualBalance - currentBalance;
        // The 0.01 threshold absorbs binary rounding in the double subtraction. For example, 0.1 +
        // 0.2 − 0.3 is not exactly zero but is skipped.
        if (Math.abs(diff) < 0.01)
            return;
        // NumberPresenter turns the positive amount into the string form that addFlow expects. The
        // record gets an empty list of additional fields.
        NumberPresenter numberPresenter = new NumberPresenter();
        List<AdditionalFieldValue> additionalFieldsValues = new ArrayList<>();
        if (diff > 0)
            addProfit(currentDate, numberPresenter.getNumberString(diff), correctionCategory, correctionText, accountId, additionalFieldsValues);
        else
            addExpense(currentDate, numberPresenter.getNumberString(-diff), correctionCategory, correctionText, accountId, additionalFieldsValues);
        // addProfit or addExpense already marks its own side. This call also covers the other side
        // and the transfer dictionary.
        refreshCacheInTheFuture();
    }

    /**
     * Returns the static language as stored, which can be UnknownLanguage when detection failed.
     */
    @Override
    public String currentLanguage() {
        return language;
    }

    /**
     * Action codes: "0" removes only the account row, "1" removes the row plus the account's
     * expense, profit and transfer records, and "2" removes only those records. Any other string
     * deletes nothing, but the caches are still marked stale. Debt and SMS data are not touched.
     */
    @Override
    public void deleteAcc(String action, String account) {
        if (action.equals("0") || action.equals("1")) {
            accountsSheet.deleteAccount(account);
        }
        if (action.equals("1") || action.equals("2")) {
            expenseSheet.deleteAccountData(account);
        }
        if (action.equals("1") || action.equals("2")) {
            profitSheet.deleteAccountData(account);
        }
        if (action.equals("1") || action.equals("2")) {
            transferSheet.deleteAccountData(account);
        }

        refreshCacheInTheFuture();
    }

    /**
     * Any category type other than Expense goes to the profit categories. The switch has no
     * default, so a value outside the three listed cases deletes nothing but still marks a side
     * stale.
     */
    @Override
    public void deleteCat(ICategoryGateway.DeleteCategoryType action, CategoryBase category, CategoryType catType) {
        CategoriesSheet categoriesSheet;
        if (catType == CategoryType.Expense)
            categoriesSheet = expenseCategoriesSheet;
        else
            categoriesSheet = profitCategoriesSheet;

        switch (action) {
            case DeleteCategoryOnly:
                categoriesSheet.deleteCategoryOnly(category);
                break;
            case DeleteCategoryWithData:
                categoriesSheet.deleteCategoryWithData(category);
                break;
            case DeleteCategoryData:
                categoriesSheet.deleteCategoryData(category);
        }

        // Equivalent to the catType check above, so staleness is marked on the side that was
        // edited.
        if (categoriesSheet instanceof ExpenseCategoriesSheet) {
            refreshExpenseCacheInTheFuture();
        } else {
            refreshProfitCacheInTheFuture();
        }
    }

    @Override
    public void deleteTemplate(DataSmsTemplate dataSmsTemplate) throws MofixException {
        smsSheet.deleteTemplate(dataSmsTemplate);
    }

    /**
     * The account is identified by row number rather than by its current name.
     */
    @Override
    public void editAccount(String newName, double initialBalance, int rowNumber) {
        accountsSheet.editAccount(newName, initialBalance, rowNumber);
        refreshCacheInTheFuture();
    }

    /**
     * As with addDebt, only the auto-fill dictionary is told about the change.
     */
    @Override
    public void editDebt(DebtType type, String sum, Calendar date, Calendar deadLine, String subject, String account, String description, int rowNumber) throws MofixException {
        debtSheet.editDebt(type, sum, date, deadLine, subject, account, description, rowNumber);
        autoFillDictionaryProvider.notifyDebtChanged();
    }

    /**
     * rowIndex selects the existing record to overwrite. Only the expense side is marked stale.
     */
    @Override
    public void editExpense(int rowIndex, Calendar selectedDate, String Sum, CategoryBase selectedCategory, String note, String account, List<AdditionalFieldValue> additionalFieldsValues) throws MofixException {
        expenseSheet.editFlow(rowIndex, selectedDate, Sum, selectedCategory, account, note, additionalFieldsValues);
        refreshExpenseCacheInTheFuture();
    }

    @Override
    public void editProfit(int rowIndex, Calendar selectedDate, String Sum, CategoryBase selectedCategory, String note, String account, List<AdditionalFieldValue> additionalFieldsValues) throws MofixException {
        profitSheet.editFlow(rowIndex, selectedDate, Sum, selectedCategory, account, note, additionalFieldsValues);
        refreshProfitCacheInTheFuture();
    }

    public void editTemplate(DataSmsTemplate dataSmsTemplate) throws MofixException {
        smsSheet.editTemplate(dataSmsTemplate);
    }

    /**
     * Edits go through the transfer sheet and mark every cache stale, since both account sides may
     * change.
     */
    @Override
    public void editTransfer(int rowIndex, Calendar selectedDate, String sum, String accountFrom, String accountTo, String comment, List<AdditionalFieldValue> additionalFieldsValues) throws MofixException {
        transferSheet.editTransfer(rowIndex, selectedDate, sum, accountFrom, accountTo, comment, additionalFieldsValues);
        refreshCacheInTheFuture();
    }

    /**
     * includeIBalance chooses whether the account's initial balance is added into the returned
     * total.
     */
    public BigDecimal getAccountBal(String name, boolean includeIBalance) throws MofixException {
        if (includeIBalance)
            return accountsSheet.getAccountBalanceIncludingInitialBalance(name);
        else
            return accountsSheet.getAccountBalance(name);
    }

    @Override
    public List<String> getAccountNames() throws MofixException {
        return accountsSheet.getAccountNames();
    }

    public List<Account> getAccounts() throws MofixException {
        return accountsSheet.getAccounts();
    }

    /**
     * Values come from the sheet that getFlowSheet maps flowType to, so any unmatched type reads
     * the profit sheet.
     */
    @Override
    public List<AdditionalFieldValue> getAdditionalValues(Context context, FlowType flowType, int rowNumber) {
        FlowSheetWithVarFields flowSheet = getFlowSheet(flowType);
        return flowSheet.getAdditionalValuesForItem(context, rowNumber);
    }

    @Override
    public Map<String, Integer> getAllDescriptionsWithFrequency(FlowType flowType) {
        return autoFillDictionaryProvider.getDescriptionsWithFrequency(flowType);
    }

    @Override
    public DebtSheet getDebtSheet() {
        return debtSheet;
    }

    /**
     * A null cell or any exception while reading gives defValue. The strings table is passed so
     * that cells holding their text there can be resolved.
     */
    public double getElementDoubleVal(Cell cell, double defValue) {
        if (cell == null)
            return defValue;
        try {
            return cell.getDoubleValue(strings, defValue);
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * A null cell or a null value gives "". An exception gives "0" when fromZero is set and ""
     * otherwise, so a failing cell read with fromZero true returns "0".
     */
    public String getElementVal(Cell cell, boolean fromZero) {
        if (cell == null)
            return "";
        try {
            String out = cell.getRealValue(strings);
            return out == null ? "" : out;
        } catch (Exception ignored) {
            return fromZero ? "0" : "";
        }
    }

    /**
     * Served from the DataFileCache built over the two category sheets during init.
     */
    @Override
    public List<Category> getExpenseCats() throws MofixException {
        return cache.getExpenseCats();
    }

    @Override
    public List<Category> getExpenseCats(AccountingPeriod accountingPeriod, int billingDay) throws MofixException {
        return cache.getExpenseCats(accountingPeriod, billingDay);
    }

    public double getExpenseTotalSum(AccountingPeriod accountingPeriod, int billingDay) throws MofixException {
        return cache.getExpenseTotalSum(accountingPeriod, billingDay);
    }

    @Override
    public Map<String, Integer> getFieldDictionaryWithFrequency(Context context, FlowType flowType, int keyOrder) {
        return autoFillDictionaryProvider.getFieldDictionaryWithFrequency(context, flowType, keyOrder);
    }

    /**
     * Profit is also returned for any flow type not listed, so Expense and Transfer are the only
     * types that reach other sheets.
     */
    @Override
    public FlowSheetWithVarFields getFlowSheet(FlowType flowType) {
        switch (flowType) {
            case Profit:
                return profitSheet;
            case Expense:
                return expenseSheet;
            case Transfer:
                return transferSheet;
            default:
                return profitSheet;
        }
    }

    @Override
    public List<Category> getProfitCats() throws MofixException {
        return cache.getProfitCats();
    }

    @Override
    public List<Category> getProfitCats(AccountingPeriod accountingPeriod, int billingDay) throws MofixException {
        return cache.getProfitCats(accountingPeriod, billingDay);
    }

    public double getProfitTotalSum(AccountingPeriod accountingPeriod, int billingDay) throws MofixException {
        return cache.getProfitTotalSum(accountingPeriod, billingDay);
    }

    /**
     * Row parsing errors reach the caller as NumberFormatException. The sheet is chosen by
     * getFlowSheet.
     */
    @Override
    public AccountingRecord getRecord(FlowType flowType, int rowIndex) throws NumberFormatException {
        FlowSheetWithVarFields sheet = getFlowSheet(flowType);
        return sheet.getRecord(rowIndex);
    }

    @Override
    public List<AccountingRecord> getRecords(FlowType flowType) throws NumberFormatException {
        FlowSheetWithVarFields sheet = getFlowSheet(flowType);
        return sheet.getAllRecords();
    }

    public AccountSheet getSheetAccounts() {
        return accountsSheet;
    }

    @Override
    public ExpenseSheet getSheetExpense() {
        return expenseSheet;
    }

    public ExpenseCategoriesSheet getSheetExpenseCat() {
        return expenseCategoriesSheet;
    }

    @Override
    public ProfitSheet getSheetProfit() {
        return profitSheet;
    }

    public ProfitCategoriesSheet getSheetProfitCat() {
        return profitCategoriesSheet;
    }

    /**
     * Returns the report sheet built by the most recent getSheetReports(name) call, or null if
     * none has been built since the last init.
     */
    @Override
    public XlsxSheet getSheetReports() {
        return sheetReports;
    }

    /**
     * On failure the stack trace is printed and the previous report sheet is returned, which may
     * be null or belong to another report name.
     */
    @Override
    public ReportSheet getSheetReports(String sheetReportName) {
        try {
            return createSheetReportByName(sheetReportName);
        } catch (XlsxException | IOException e) {
            e.printStackTrace();
            return sheetReports;
        }
    }

    public SmsSheet getSheetSms() {
        return smsSheet;
    }

    @Override
    public TransferSheet getSheetTransfer() {
        return transferSheet;
    }

    @Override
    public XlsxStrings getStrings() {
        return strings;
    }

    public XlsxStyles getStyles() {
        return styles;
    }

    @Override
    public ArrayList<DataSmsTemplate> getTemplates() throws MofixException {
        return smsSheet.getTemplates();
    }

    /**
     * Marks the transfer dictionary and both the expense and profit sides stale. The debt
     * dictionary is not included.
     */
    @Override
    public void refreshCacheInTheFuture() {
        autoFillDictionaryProvider.notifyTransferChanged();
        refreshExpenseCacheInTheFuture();
        refreshProfitCacheInTheFuture();
    }

    /**
     * Re-initializes this instance in place from the data file. Unlike save, nothing is restored
     * if init throws, and the file time is updated only after init succeeds.
     */
    @Override
    public void reload(Context context) throws IOException, XlsxException {
        FileLogger.logCall();

        DataFileManager dataFileManager = new DataFileManager(context);
        init(context, dataFileManager.getDataFileIStream());
        saveFileTime(context);
    }

    /**
     * A null or empty old or new name is ignored. The rename is applied to the expense, profit,
     * account, transfer, debt and SMS sheets, and no cache is marked stale here.
     */
    @Override
    public void renameAccount(String oldName, String newName) {
        if (oldName == null || oldName.equals(""))
            return;
        if (newName == null || newName.equals(""))
            return;
        expenseSheet.renameAccount(oldName, newName);
        profitSheet.renameAccount(oldName, newName);
        accountsSheet.renameAccount(oldName, newName);
        transferSheet.renameAccount(oldName, newName);
        debtSheet.renameAccount(oldName, newName);
        smsSheet.renameAccount(oldName, newName);
    }

    /**
     * A category that is neither Expense nor Profit renames nothing except in the SMS sheet and
     * returns null. SMS templates are renamed for every type.
     */
    @Override
    public CategoryBase renameCategory(CategoryBase oldCategory, CategoryBase newCategory) {
        CategoryBase renamedCategory = null;
        if (oldCategory.getCategoryType() == CategoryType.Expense) {
            renamedCategory = renameCategory(oldCategory, newCategory, expenseSheet, expenseCategoriesSheet);
            refreshExpenseCacheInTheFuture();
        } else if (oldCategory.getCategoryType() == CategoryType.Profit) {
            renamedCategory = renameCategory(oldCategory, newCategory, profitSheet, profitCategoriesSheet);
            refreshProfitCacheInTheFuture();
        }
        smsSheet.renameCategory(oldCategory, newCategory);
        return renamedCategory;
    }

    /**
     * Passes the repayment straight to the debt sheet, without notifying the dictionary.
     */
    @Override
    public void repayDebt(Debt debtDetails, String sum) throws MofixException {
        debtSheet.repayDebt(debtDetails, sum);
    }

    /**
     * Any leftover temp file is deleted first. The zip is written to a fresh temp file and then
     * read back through isFileOk. Only when that read-back succeeds is the temp copied over the
     * data file, and the temp is removed in both cases.
     */
    public void save(Context context) throws IOException, XlsxException {
        synchronized (WriteMutex) {
            TmpFileManager tmpFileManager = new TmpFileManager();
            tmpFileManager.deleteTmpFile();
            save(tmpFileManager.getTmpOStream());
            // isFileOk re-runs init on the freshly written bytes. On success this instance is
            // rebuilt from the saved copy, so every sheet object is replaced. On failure the
            // earlier fields are restored.
            if (isFileOk(context, tmpFileManager.getTmpIStream())) {
                tmpFileManager.tryCopyTmpToOriginal(context);
            } else {
                tmpFileManager.deleteTmpFile();
                throw new XlsxException("Saved data file could not be read back.");
            }
            tmpFileManager.deleteTmpFile();
        }
        // Taken after the copy, outside the lock, so isAlienChanged does not count this app's own
        // save as an outside change.
        saveFileTime(context);
    }

    /**
     * Widgets are updated only after save returns, because a failed read-back throws before
     * updateWidgets is reached.
     */
    @Override
    public void saveAndUpdate(Context context) throws IOException, XlsxException {
        save(context);
        updateWidgets(context);
    }
}
