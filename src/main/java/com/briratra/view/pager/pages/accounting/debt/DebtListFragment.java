/*
 * Shows the stored debt records as two lists, borrowed and lent, with a total line above them, and
 * rebuilds everything whenever it is notified. update, reached from notifyMe, reads all records
 * from the inherited data file and schedules alarms for them. It then splits the records by type
 * into two DebtsAdapter-backed lists, sizes the two list containers by how many items each holds,
 * and writes the summary through DebtSummaryViewer. The view fields are bound in
 * initOnViewCreated, so that has to run before a rebuild can do anything. Tapping a row opens a
 * dialog for that debt.
 */
package com.briratra.view.pager.pages.accounting.debt;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briratra.R;
import com.briratra.model.data.xlsx.sheet.recording.debt.Debt;
import com.briratra.model.data.xlsx.sheet.recording.debt.DebtType;
import com.briratra.model.settings.TabType;
import com.briratra.view.pager.TabsActivity;
import com.briratra.view.pager.pages.UpdateObserver;

import java.util.ArrayList;
import java.util.List;

public class DebtListFragment extends UpdateObserver implements AdapterView.OnItemClickListener{
    private TextView debtSummary;
    private ListView debtListIBorrowed;
    private ListView debtListILent;
    private LinearLayout lentLayout;
    private LinearLayout borrowLayout;
    private DebtSummaryViewer viewer;

    /**
     * Keeps records of exactly the given type in their original order, so records of any other
     * type, such as Paid, appear in neither list built by initRecordsList.
     */
    private List<Debt> getDebtsByType(List<Debt> debtList, DebtType debtType) {
        List<Debt> result = new ArrayList<>();
        for (Debt debt : debtList) {
            if (debt.getDebtType() == debtType) {
                result.add(debt);
            }
        }
        return result;
    }

    /**
     * Returns the borrowed list's share of the height; the lent list gets the rest. With no debts
     * at all the split is even, and with one side empty it is 0.1 or 0.9. Otherwise it is the
     * borrowed fraction clamped to 0.2..0.8. Example: 3 borrowed and 1 lent give 3/4 = 0.75, which
     * is kept; 1 borrowed and 9 lent give 0.1, which is raised to 0.2.
     */
    private float getWeight(int countOfBorrowedDebts, int countOfLentDebts){
        int countOfAllDebts = countOfBorrowedDebts + countOfLentDebts;

        if (countOfAllDebts == 0){
            return 0.5f;
        }

        if (countOfBorrowedDebts == 0){
            return 0.1f;
        }

        if (countOfLentDebts == 0){
            return 0.9f;
        }

        // Converting to float first avoids integer division, which would give 0 whenever the
        // borrowed count is below the total.
        float floatCountOfDebtsIBorrowed = countOfBorrowedDebts;
        float floatCountOfAllDebts = countOfAllDebts;
        float weight = floatCountOfDebtsIBorrowed / floatCountOfAllDebts;

        return weight < 0.5f ? Math.max(0.2f, weight) : Math.min(0.8f, weight);
    }

    /**
     * Each call creates a new adapter over the given list, so a rebuild replaces the list contents
     * rather than updating them; clicks on either list go to this fragment.
     */
    private void initList(ListView listView, List<Debt> debt) {
        ListAdapter adapter = new DebtsAdapter(getActivity(), debt);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void initRecordsList() {
        List<Debt> debt = dataFile.getDebtSheet().getAllRecords();

        // Alarms are requested for the full record list before it is split, on every rebuild.
        DebtAlarmManager manager = new DebtAlarmManager(getActivity());

        manager.createDebtAlarms(debt);

        List<Debt> debtsIBorrowed = getDebtsByType(debt, DebtType.IBorrowed);
        initList(debtListIBorrowed, debtsIBorrowed);

        List<Debt> debtsILent= getDebtsByType(debt, DebtType.ILent);
        initList(debtListILent, debtsILent);

        setListProportions(debtsIBorrowed, debtsILent);
        updateTotalInfo(debt);
    }

    /**
     * A height of 0 with a weight lets the parent LinearLayout divide its space by weight, and the
     * two weights always sum to 1.
     */
    private void setListProportions(List<Debt> debtsIBorrowed, List<Debt> debtsILent) {
        float borrowWeight = getWeight(debtsIBorrowed.size(), debtsILent.size());
        borrowLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                borrowWeight));

        lentLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1 - borrowWeight));
    }

    private void updateTotalInfo(List<Debt> debtList) {
        viewer.setTotalView(debtSummary, debtList);
    }

    @Override
    public void notifyMe() {
        update();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.page_debt_list;
    }

    @Override
    public int getPageId() {
        return TabType.Unknown.ordinal();
    }

    @Override
    protected void initOnViewCreated(View view, Bundle savedInstanceState) {
        debtListIBorrowed = (ListView) view.findViewById(R.id.listViewIBorrowed);
        debtListILent = (ListView) view.findViewById(R.id.listViewILent);
        debtSummary = (TextView) view.findViewById(R.id.textViewDebtSummary);
        viewer = new DebtSummaryViewer(getActivity());
        borrowLayout = (LinearLayout) view.findViewById(R.id.borrowLayout);
        lentLayout = (LinearLayout) view.findViewById(R.id.lentLayout);
    }

    /**
     * A NullPointerException thrown anywhere during the rebuild, such as when this runs before the
     * views are bound, is caught and ignored, and the page keeps whatever was already set.
     */
    @Override
    protected void update() {
        try{
            initRecordsList();
        }
        catch (NullPointerException e){
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's items are Debt records, so the clicked position maps straight to its
        // record; the cast requires the hosting activity to be a TabsActivity.
        Debt payment = (Debt)parent.getItemAtPosition(position);
        DebtDialogViewer viewer = new DebtDialogViewer();
        viewer.showDialog((TabsActivity)getActivity(), payment);
    }
}
