/*
 * Decides which unpaid debts get a notification alarm from DebtNotifier, and keeps in private
 * SharedPreferences which debts were already alarmed and when the check last ran. Debts are stored
 * as a JSON array holding sum, subject, account, type and both dates in milliseconds. On the first
 * run of a calendar day every unpaid debt is alarmed again; later runs that day alarm only debts
 * not found in the stored list. Each run replaces the stored list with all current unpaid debts
 * and saves the run time.
 */
package com.briratra.view.pager.pages.accounting.debt;

import android.content.Context;
import android.content.SharedPreferences;

import com.briratra.model.data.IDataFile;
import com.briratra.model.data.xlsx.sheet.recording.debt.Debt;
import com.briratra.model.data.xlsx.sheet.recording.debt.DebtType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class DebtAlarmManager {
    private SharedPreferences preferences;
    private Context context;

    private final static String DebtAlarmDb = "debt_alarm_db";

    public DebtAlarmManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(DebtAlarmDb, Context.MODE_PRIVATE);
    }

    private static final String DebtsArray = "debts_array";

    private static final String DebtSum = "debt_sum";
    private static final String DebtSubject = "debt_subject";
    private static final String DebtDate = "debt_date";
    private static final String DebtPaymentDate = "debt_payment_date";
    private static final String DebtAccount = "debt_account";
    private static final String DebtTypeKey = "debt_type";

    private Calendar getDate(JSONObject debt, String key) {
        // json-simple parses integer numbers as Long, so the cast unboxes the stored epoch
        // milliseconds.
        long dateInLong = (long)debt.get(key);
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(dateInLong);
        return date;
    }

    /**
     * Rebuilds a Debt for comparison only, with record index -1 and an empty description;
     * areEquals ignores both.
     */
    private Debt getDebt(JSONObject debt) {
        String sum = (String)debt.get(DebtSum);
        String subject = (String)debt.get(DebtSubject);
        String account = (String)debt.get(DebtAccount);
        Calendar date = getDate(debt, DebtDate);
        Calendar paymentDate = getDate(debt, DebtPaymentDate);
        DebtType debtType = DebtType.valueOf((String)debt.get(DebtTypeKey));

        return new Debt(-1, sum, date, paymentDate, debtType, subject, account, "");
    }

    private JSONObject getDebt(Debt debt) {
        JSONObject object = new JSONObject();

        object.put(DebtSum, debt.getSum());
        object.put(DebtSubject, debt.getSubject());
        object.put(DebtDate, debt.getDate().getTimeInMillis());
        object.put(DebtPaymentDate, debt.getPaymentDate().getTimeInMillis());
        object.put(DebtAccount, debt.getAccount());
        object.put(DebtTypeKey, debt.getDebtType().name());

        return object;
    }

    private static final String LastUpdateDate = "debts_update_date";

    private Calendar getLastUpdateDate() {
        // A missing value gives epoch 0, a day in 1970, so the very first run always counts as
        // outdated.
        long updateDateInLong = preferences.getLong(LastUpdateDate, 0);
        Calendar updateDate = Calendar.getInstance();
        updateDate.setTimeInMillis(updateDateInLong);
        return updateDate;
    }

    private List<Debt> getRegisteredDebts() {
        List<Debt> registeredDebts = new ArrayList<>();
        // A missing preference is parsed as an empty object, which has no array and so yields an
        // empty list.
        JSONObject dbase = (JSONObject)JSONValue.parse(preferences.getString(AlreadyAlarmedDebts, "{}"));
        JSONArray array = (JSONArray)dbase.get(DebtsArray);
        if (array == null)
            return registeredDebts;

        for (Object object : array) {
            registeredDebts.add(getDebt((JSONObject) object));
        }

        return registeredDebts;
    }

    // True when the last update happened on an earlier calendar day than today
    private boolean isUpdatedOutdated() {
        Calendar updateDate = getLastUpdateDate();
        Calendar now = Calendar.getInstance();
        // Example: last update on 31 December and now 1 January gives a larger year, so true; two
        // runs on the same day give false.
        return now.get(Calendar.YEAR) > updateDate.get(Calendar.YEAR)
                || (now.get(Calendar.YEAR) == updateDate.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) > updateDate.get(Calendar.DAY_OF_YEAR));
    }

    private static final String AlreadyAlarmedDebts = "alarmed_debt";

    public void createDebtAlarms(IDataFile dataFile) {
        // A NullPointerException is swallowed, and the run then ends without alarms and without
        // saving an update date.
        try {
            createDebtAlarms(dataFile.getDebtSheet().getAllRecords());
        } catch(NullPointerException e) {}
    }

    public void createDebtAlarms(List<Debt> debts) {
        DebtNotifier debtNotifier = new DebtNotifier(context);

        List<Debt> debtsToAlarm = getDebtsToAlarm(debts);
        for (Debt debt : debtsToAlarm) {
            debtNotifier.createAlarmForDebt(debt);
        }

        // Saved after the alarms are created, so the same-day filtering applies only to later
        // runs.
        saveLastUpdateDate();
    }

    private List<Debt> getDebtsToAlarm(List<Debt> debts) {
        List<Debt> debtsToAlarm = new ArrayList<>();
        for (Debt debt : debts) {
            // Paid debts never get an alarm and are also left out of the stored list.
            if (debt.getDebtType() == DebtType.Paid)
                continue;
            debtsToAlarm.add(debt);
        }

        if (isUpdatedOutdated()) {
            registerAlarmForDebts(debtsToAlarm);
            return debtsToAlarm;
        }

        return getRemainedDebts(debtsToAlarm);
    }

    private List<Debt> getRemainedDebts(List<Debt> debts) {
        List<Debt> remainedDebts = new ArrayList<>();
        List<Debt> registeredDebts = getRegisteredDebts();

        for (Debt debt : debts) {
            if (isAlarmAlreadyCreated(debt, registeredDebts))
                continue;
            remainedDebts.add(debt);
        }

        // Stores all unpaid debts passed in, not just the new ones, so the list mirrors the
        // current debts and a paid or deleted debt drops out of it.
        registerAlarmForDebts(debts);

        return remainedDebts;
    }

    private boolean isAlarmAlreadyCreated(Debt debt, List<Debt> registeredDebts) {
        for (Debt alarmed : registeredDebts) {
            if (areEquals(alarmed, debt))
                return true;
        }
        return false;
    }

    /**
     * Two debts match when sum, type, account, subject and both calendar days agree; description,
     * record index and time of day are ignored. A second debt with identical values therefore gets
     * no new alarm later on the same day.
     */
    private boolean areEquals(Debt lhs, Debt rhs) {
        return  lhs.getSum().equals(rhs.getSum()) &&
                lhs.getDebtType() == rhs.getDebtType() &&
                lhs.getAccount().equals(rhs.getAccount()) &&
                lhs.getSubject().equals(rhs.getSubject()) &&
                areDatesEquals(lhs.getDate(), rhs.getDate()) &&
                areDatesEquals(lhs.getPaymentDate(), rhs.getPaymentDate());
    }

    private boolean areDatesEquals(Calendar lhs, Calendar rhs) {
        return lhs.get(Calendar.YEAR) == rhs.get(Calendar.YEAR) &&
                lhs.get(Calendar.MONTH) == rhs.get(Calendar.MONTH) &&
                lhs.get(Calendar.DAY_OF_MONTH) == rhs.get(Calendar.DAY_OF_MONTH);
    }

    private void saveLastUpdateDate() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(LastUpdateDate, Calendar.getInstance().getTimeInMillis());
        // commit writes synchronously, so the stored value is there for the next run.
        editor.commit();
    }

    private void registerAlarmForDebts(List<Debt> remainedDebts) {
        SharedPreferences.Editor editor = preferences.edit();

        JSONArray array = new JSONArray();
        for (Debt debt : remainedDebts) {
            array.add(getDebt(debt));
        }

        JSONObject dbase = new JSONObject();
        dbase.put(DebtsArray, array);
        editor.putString(AlreadyAlarmedDebts, dbase.toJSONString());
        editor.commit();
    }
}
