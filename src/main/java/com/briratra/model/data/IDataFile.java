/*
 * Declares the whole data-file contract: account, category and flow operations come from the three
 * gateway interfaces. The rest adds sheet accessors, record reads, text-frequency maps, SMS
 * templates and the load and save calls. DataFileSecureOperation implements it by forwarding to a
 * DataFile and answering empty or null results when none is loaded.
 */
package com.briratra.model.data;

import android.content.Context;

import com.briratra.MofixException;
import com.briratra.model.data.gateway.IAccountGateway;
import com.briratra.model.data.gateway.ICategoryGateway;
import com.briratra.model.data.gateway.IFlowGateway;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.internal.XlsxStrings;
import com.briratra.model.data.xlsx.sheet.XlsxSheet;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AdditionalFieldValue;
import com.briratra.model.data.xlsx.sheet.recording.accounting.FlowSheetWithVarFields;
import com.briratra.model.data.xlsx.sheet.recording.accounting.TransferSheet;
import com.briratra.model.data.xlsx.sheet.recording.accounting.flow.ExpenseSheet;
import com.briratra.model.data.xlsx.sheet.recording.accounting.flow.ProfitSheet;
import com.briratra.model.data.xlsx.sheet.recording.debt.DebtSheet;
import com.briratra.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.model.report.ReportSheet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface IDataFile extends IAccountGateway,ICategoryGateway, IFlowGateway {
    String currentLanguage();

    void deleteTemplate(DataSmsTemplate template) throws MofixException;

    List<AdditionalFieldValue> getAdditionalValues(Context context, FlowType flowType, int rowIndex);

    /**
     * Returns text mapped to a count, the same shape that DescriptionExtractor's map overload
     * fills.
     */
    Map<String, Integer> getAllDescriptionsWithFrequency(FlowType flowType);

    DebtSheet getDebtSheet();

    Map<String, Integer> getFieldDictionaryWithFrequency(Context context, FlowType flowType, int fieldOrder);

    FlowSheetWithVarFields getFlowSheet(FlowType flowType);

    /**
     * NumberFormatException is unchecked; listing it tells callers it may escape from reading
     * records.
     */
    AccountingRecord getRecord(FlowType flowType, int index) throws NumberFormatException;

    List<AccountingRecord> getRecords(FlowType flowType) throws NumberFormatException;

    ExpenseSheet getSheetExpense();

    ProfitSheet getSheetProfit();

    XlsxSheet getSheetReports();

    ReportSheet getSheetReports(String sheetName);

    TransferSheet getSheetTransfer();

    XlsxStrings getStrings();

    /**
     * Returns the concrete ArrayList type, so implementations must produce one.
     */
    ArrayList<DataSmsTemplate> getTemplates() throws MofixException;

    void refreshCacheInTheFuture();

    /**
     * Both lifecycle calls take a Context and may fail with IOException or XlsxException.
     */
    void reload(Context context) throws IOException, XlsxException;

    void saveAndUpdate(Context context) throws IOException, XlsxException;
}
