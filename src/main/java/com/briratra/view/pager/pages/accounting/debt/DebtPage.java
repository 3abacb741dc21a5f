/*
 * Hosts the debt screen, where two toggle buttons choose between adding a lent or a borrowed debt.
 * With neither toggle checked, a DebtListFragment is shown in the container frgmCont. The
 * listeners keep the toggles mutually exclusive and swap the child fragment on every change
 * through setDebtFragment. Without the full version, checking either toggle while two or more
 * unpaid debts exist shows the upgrade alert and falls back to the list. The page also passes its
 * menu visibility on to the current add fragment.
 */
package com.briratra.view.pager.pages.accounting.debt;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.briratra.R;
import com.briratra.model.data.xlsx.sheet.recording.debt.Debt;
import com.briratra.model.data.xlsx.sheet.recording.debt.DebtType;
import com.briratra.model.settings.PayedSettings;
import com.briratra.model.settings.TabType;
import com.briratra.model.utils.FileLogger;
import com.briratra.view.pager.pages.Page;
import com.briratra.view.pager.pages.ProVersionAlert;

import java.util.ArrayList;
import java.util.List;

public class DebtPage extends Page {

    private DebtAddFragment debtAddFragment = null;
    private PayedSettings settingsService;
    private ToggleButton lend;
    private ToggleButton borrow;

    private void addDebtAddFragment() {
        debtAddFragment = new DebtAddFragment();
        replaceFragment(debtAddFragment);
    }

    private CompoundButton.OnCheckedChangeListener createOnLendCheckChangedListener() {
        // When the free-version limit blocks the check, unchecking re-enters this listener with
        // checked false. setDebtList then makes the list the final child whatever that re-entry
        // showed.
        return (compoundButton, checked) -> {
            if (checked && showBuyOfferDialogIfNeeded()) {
                lend.setChecked(false);
                setDebtList();
                return;
            }
            if (checked) {
                // The other toggle's listener is detached while it is unchecked so that unchecking
                // does not trigger a second fragment swap, then a fresh listener is attached.
                borrow.setOnCheckedChangeListener(null);
                borrow.setChecked(false);
                borrow.setOnCheckedChangeListener(createOnBorrowCheckChangedListener());
            }
            setDebtFragment();
        };
    }

    private CompoundButton.OnCheckedChangeListener createOnBorrowCheckChangedListener() {
        return (compoundButton, checked) -> {
            if (checked && showBuyOfferDialogIfNeeded()) {
                borrow.setChecked(false);
                setDebtList();
                return;
            }
            if (checked) {
                lend.setOnCheckedChangeListener(null);
                lend.setChecked(false);
                lend.setOnCheckedChangeListener(createOnLendCheckChangedListener());
            }
            setDebtFragment();
        };
    }

    /**
     * Counts records not of type Paid and stops at the second one. If the debt sheet cannot be
     * read, the NullPointerException is logged and the list stays empty, so the result is true.
     * Example: Paid, ILent, IBorrowed reaches a count of 2 on the third record and returns false.
     */
    private boolean isActiveDebtsLessThenTwo(){
        List<Debt> debts = new ArrayList<>();

        try{
            debts = dataFile.getDebtSheet().getAllRecords();
        }
        catch (NullPointerException e){
            FileLogger.log(e);
        }

        int activeDebtsCount = 0;

        for (Debt debt : debts){
            if (debt.getDebtType() == DebtType.Paid){
                continue;
            }
            activeDebtsCount++;
            if (activeDebtsCount >= 2){
                return false;
            }
        }

        return true;
    }

    private void replaceFragment(Fragment fragment){
        // Replaces whatever child sits in frgmCont; commit schedules the transaction rather than
        // running it immediately.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.frgmCont, fragment);
        transaction.commit();
    }

    private void setDebtAddFragment(DebtType debtType) {
        // The type is stored in the shared state before the add fragment is created and attached.
        state.setDebtType(debtType);
        addDebtAddFragment();
    }

    /**
     * Borrow is checked first, so if both toggles are checked the borrowed form wins.
     */
    private void setDebtFragment(){
        if (borrow.isChecked()){
            setDebtAddFragment(DebtType.IBorrowed);
            return;
        }

        if (lend.isChecked()) {
            setDebtAddFragment(DebtType.ILent);
            return;
        }

        setDebtList();
    }

    private void setDebtList(){
        // Clearing the reference stops setMenuVisibility from forwarding to an add fragment that
        // is being replaced.
        debtAddFragment = null;
        replaceFragment(new DebtListFragment());
    }

    private boolean showBuyOfferDialogIfNeeded(){
        // The limit applies only outside the full version; with the full version this returns
        // false without counting debts.
        if (!settingsService.isFullVersion()){
            if (!isActiveDebtsLessThenTwo()) {
                ProVersionAlert.showProVersionAlert(getFragmentManager());
                return true;
            }
        }

        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.page_debt;
    }

    @Override
    public int getPageId() {
        return TabType.Debt.ordinal();
    }

    @Override
    protected void initOnViewCreated(View view, Bundle savedInstanceState) {
        // The settings are created before the listeners are attached because every checked change
        // consults them.
        settingsService = new PayedSettings(getActivity());

        lend = (ToggleButton) view.findViewById(R.id.toggleButtonLend);
        lend.setOnCheckedChangeListener(createOnLendCheckChangedListener());
        borrow = (ToggleButton) view.findViewById(R.id.toggleButtonBorrow);
        borrow.setOnCheckedChangeListener(createOnBorrowCheckChangedListener());

        // Picks the initial child from the toggles' current states.
        setDebtFragment();
    }

    @Override
    protected void update() {

    }

    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);

        // Lets this page take part in the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        // Passes the page's menu visibility on to the current add fragment, if there is one.
        super.setMenuVisibility(menuVisible);

        if (debtAddFragment != null) {
            debtAddFragment.setMenuVisibility(menuVisible);
        }
    }
}
