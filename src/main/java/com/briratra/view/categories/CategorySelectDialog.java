/*
 * Dialog base that lists categories in an expandable list and reports the chosen category or
 * subcategory to the host activity. onCreateDialog first runs init, which reads the accounting
 * period and billing day from settings, loads categories through the abstract getCategories and
 * builds the adapter; only then is the title built from the period and getTotalSum. A tap on the
 * trailing extra child or on a group with no children selects the category itself, any other child
 * selects that subcategory, and each selection dismisses the dialog.
 */
package com.briratra.view.categories;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.fragment.app.DialogFragment;

import com.briratra.MofixException;
import com.briratra.R;
import com.briratra.model.data.IDataFilePresenter;
import com.briratra.model.data.backup.BackupDialogFactory;
import com.briratra.model.data.backup.IBackupCancelListener;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.categories.Category;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingPeriod;
import com.briratra.model.settings.SettingsService;
import com.briratra.model.settings.StyledSettings;
import com.briratra.model.settings.ThemeType;
import com.briratra.model.utils.NumberPresenter;
import com.briratra.view.cloud.ICloudGatewayActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class CategorySelectDialog extends DialogFragment
        implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {
    private AccountingPeriod accountingPeriod;
    private int billingDay;
    protected CategoriesExpandableViewAdapter adapter;

    /**
     * Throws a RuntimeException at selection time if the host activity does not implement
     * ICategorySelectListener.
     */
    private ICategorySelectListener getCategorySelectListener() {
        if (!(getActivity() instanceof ICategorySelectListener)) {
            throw new RuntimeException("this dialog can be shown only from ICategorySelectListener");
        }
        return (ICategorySelectListener) getActivity();
    }

    protected AccountingPeriod getAccountingPeriod() {
        return accountingPeriod;
    }

    protected abstract List<Category> getCategories(AccountingPeriod accountingPeriod, int billingDay)
            throws MofixException, XlsxException, IOException;

    protected String getTitle() {
        // Title is the period label followed by the formatted total; periods other than day, week
        // and month give an empty title.
        if (accountingPeriod == AccountingPeriod.Day) {
            return getString(R.string.account_day_total_sum) + " " + tryToGetTotalSum();
        } else if (accountingPeriod == AccountingPeriod.Week) {
            return getString(R.string.account_week_total_sum) + " " + tryToGetTotalSum();
        } else if (accountingPeriod == AccountingPeriod.Month) {
            return getString(R.string.account_month_total_sum) + " " + tryToGetTotalSum();
        } else {
            return "";
        }
    }

    protected abstract double getTotalSum(AccountingPeriod accountingPeriod, int billingDay)
            throws MofixException, XlsxException, IOException;

    protected void init() {
        SettingsService settingsService = new SettingsService(getActivity());
        accountingPeriod = settingsService.getAccountingPeriod();
        billingDay = settingsService.getBillingDay();

        // Needs accountingPeriod and billingDay set just above, since both are passed to
        // getCategories.
        List<Category> categories = tryToGetCategories();
        adapter = initCategoriesAdapter(getActivity(), categories);
    }

    /**
     * Subclasses override this to swap the adapter, as the no-balance variant does.
     */
    protected CategoriesExpandableViewAdapter initCategoriesAdapter(
            Context context, List<Category> categories){
        return new CategoriesExpandableViewAdapter(context, categories);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // A position equal to the subcategory count is the adapter's extra trailing child, which
        // stands for the group itself.
        if (childPosition == adapter.getGroup(groupPosition).getSubcategories().size()) {
            setSelectedCategory(adapter.getGroup(groupPosition));
        } else {
            setSelectedCategory(adapter.getChild(groupPosition, childPosition));
        }
        dismiss();
        return false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        init();

        ExpandableListView listView = new ExpandableListView(getActivity());
        // The adapter draws its own expand and collapse icons, so the built-in indicator is
        // removed.
        listView.setGroupIndicator(null);
        // The light theme gets an explicit white list background.
        if(new StyledSettings(getActivity()).getTheme() == ThemeType.AppCompatLight){
            listView.setBackgroundColor(Color.WHITE);
        }
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(this);
        listView.setOnGroupClickListener(this);

        String title = getTitle();

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setNegativeButton(android.R.string.cancel, null)
                .setView(listView)
                .create();
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        adapter.onGroupClick(parent, v, groupPosition, id);
        // Groups without children cannot expand, so clicking one selects the category directly and
        // closes the dialog.
        if (adapter.getChildrenCount(groupPosition) == 0) {
            setSelectedCategory(adapter.getGroup(groupPosition));
            dismiss();
        }
        return false;
    }

    protected void setSelectedCategory(CategoryBase categoryBase) {
        getCategorySelectListener().setSelectedCategory(categoryBase);
    }

    protected List<Category> tryToGetCategories() {
        try {
            return getCategories(accountingPeriod, billingDay);
        } catch (NullPointerException e) {
            BackupDialogFactory backupDialogFactory =
                    new BackupDialogFactory(getActivity(), (ICloudGatewayActivity) getActivity());
            backupDialogFactory.showRestoreFromBackupDialog((IDataFilePresenter) getActivity(),
                    (IBackupCancelListener) getActivity());
            dismiss();
        } catch (MofixException | IOException | XlsxException e) {
            e.printStackTrace();
        }
        // Every failure path falls through to here, so the adapter gets an empty category list.
        return new ArrayList<>();
    }

    public String tryToGetTotalSum() {
        try {
            return NumberPresenter.getString(getTotalSum(accountingPeriod, billingDay));
        } catch (MofixException | IOException | XlsxException e) {
            e.printStackTrace();
            // Any read failure shows the total as 0 in the title.
            return "0";
        }
    }
}
