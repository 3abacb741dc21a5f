/*
 * Carries a parsed SMS from a background handler into the main screen and from there into the
 * saved form state. openSmsPage writes the template, sum, place, account names and serialized
 * category into Intent extras under fixed keys and starts MainActivity in a new task. When
 * needToHandle reports those extras, handleSms reads the same keys back, turns account names into
 * list positions and fills the expense, profit or transfer fields of State. getTabToSelect reports
 * which tab was filled, so it only has meaning after handleSms.
 */
package com.briratra.view.sms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.briratra.MofixException;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.data.xlsx.categories.CategorySerializer;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.model.data.xlsx.sheet.sms.TemplateData;
import com.briratra.model.settings.State;
import com.briratra.model.settings.TabType;
import com.briratra.model.utils.FileLogger;
import com.briratra.view.accounts.AccountsAdapter;
import com.briratra.view.main.MainActivity;

import java.util.Calendar;
import java.util.Locale;

public class SmsHandleHelper {




    /**
     * These keys are written by openSmsPage and read back by handleSms and getCategory; changing
     * one string on only one side breaks that round trip.
     */
    private static final String SmsKey = "sms";
    private static final String Template = "temp";
    private static final String Sum = "sum";
    private static final String Place = "place";
    private static final String Account = "account";
    private static final String DstAccount = "dstAccount";
    private static final String Category = "selected_category";

    /**
     * Stays Expense when the template type matches none of the three branches in handleSms.
     */
    private TabType tabToSelect = TabType.Expense;
    /**
     * Used for both serialize and deSerialize, so the category string put into the Intent is read
     * back in the same format.
     */
    private CategorySerializer serializer;




    public SmsHandleHelper() {
        serializer = new CategorySerializer();
    }

    /**
     * Rebuilds the category from the string that openSmsPage stored under the category key.
     */
    private CategoryBase getCategory(Bundle extras) {
        String serialized = extras.getString(Category);
        return serializer.deSerialize(serialized);
    }

    /**
     * A missing flag reads as false, so an ordinary launch with other extras is not treated as an
     * SMS.
     */
    public static boolean needToHandle(Bundle extras) {
        return extras != null && extras.getBoolean(SmsKey);
    }

    public TabType getTabToSelect() {
        return tabToSelect;
    }

    /**
     * Requires a template in extras, otherwise it throws IllegalArgumentException before State is
     * touched; a template without a type also throws, but only after the account lookup.
     */
    public void handleSms(Bundle extras,
                             DataFile file,
                             State state){



        DataSmsTemplate template = extras.getParcelable(Template);
        if (template == null){
            throw new IllegalArgumentException("DataSmsTemplate is null at SmsHandleHelper.handleSms");
        }
        // Bundle.getDouble returns the default, 0, when the key is missing or was not stored as a
        // double; the value is then narrowed to float.
        Float sum = new Float(extras.getDouble(Sum, 0L));
        String place = extras.getString(Place);
        String accountName = extras.getString(Account);
        String dstAccountName = extras.getString(DstAccount);

        CategoryBase category = getCategory(extras);


        // -1 means no match, and it stays -1 if no name matches or the account list cannot be
        // read.
        int accountNumber = -1;
        int dstAccountNumber = -1;
        AccountsAdapter adapter;
        try{
            adapter = new AccountsAdapter(file.getAccountNames());
            // Every item is checked, so when several names match ignoring case, the highest index
            // wins; equalsIgnoreCase(null) is false, so a missing name leaves -1.
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i).equalsIgnoreCase(accountName)){
                    accountNumber = i;
                }
                if (adapter.getItem(i).equalsIgnoreCase(dstAccountName)){
                    dstAccountNumber = i;
                }
            }
        } catch (MofixException e) {
            // The error is only logged: both indices stay -1 and State is still filled below.
            FileLogger.log(e);
        }

        if (template.getType() == null){
            throw new IllegalArgumentException(String.format(Locale.getDefault(),
                    "Type of template is not set (Template name - %s, row number - %d), fix it in file",
                    template.getName(),
                    template.getRowIndex()));
        }
        // Each branch stamps the current time, not the SMS time; expense and profit keep the
        // category, while transfer uses both account indices and no category.
        if (template.getType() == FlowType.Expense){
            Calendar date = Calendar.getInstance();
            state.setExpenseDate(date);
            state.setExpenseSum(sum);
            state.setExpenseDescription(place);
            state.setExpenseAccount(accountNumber);
            state.setExpenseSelectedCategory(category);
            tabToSelect = TabType.Expense;
        }else if (template.getType() == FlowType.Profit){
            Calendar date = Calendar.getInstance();
            state.setProfitDate(date);
            state.setProfitSum(sum);
            state.setProfitDescription(place);
            state.setProfitAccount(accountNumber);
            state.setProfitSelectedCategory(category);
            tabToSelect = TabType.Profit;
        }else if (template.getType() == FlowType.Transfer){
            Calendar date = Calendar.getInstance();
            state.setTransferDate(date);
            state.setTransferSum(sum);
            state.setTransferDescription(place);
            state.setTransferSrcAccount(accountNumber);
            state.setTransferDstAccount(dstAccountNumber);
            tabToSelect = TabType.Transfer;
        }
    }

    public void openSmsPage(Context context, DataSmsTemplate template, TemplateData tempData,
                            String accountName, String dstAccountName,
                            CategoryBase category) {
        // NEW_TASK lets this start from a non-Activity context, and CLEAR_TASK with it clears
        // whatever was in that task, so MainActivity starts fresh and reads these extras in its
        // creation.
        Intent intent =  new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(SmsKey, true);
        intent.putExtra(Template, template);
        intent.putExtra(Sum, tempData.getSum());
        intent.putExtra(Place, tempData.getPlace());
        intent.putExtra(Account, accountName);
        intent.putExtra(DstAccount, dstAccountName);
        intent.putExtra(Category, serializer.serialize(category));

        try {
            // A failed start is logged and swallowed, so callers never see it.
            context.startActivity(intent);
        } catch (Exception e) {
            FileLogger.log(e);
        }
    }
}
