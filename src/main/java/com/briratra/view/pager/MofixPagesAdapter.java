/*
 * Supplies the ViewPager's page fragments for the main screen tabs. The constructor first removes
 * every Page fragment the FragmentManager already holds, then fills a fixed table from tab type to
 * icon and title, and takes the enabled entries of tabsState, in list order, as the visible tabs.
 * A page position maps to a TabType through tabsToDisplay, which getItem, getPageTitle,
 * getPageIconId and the lookup helpers all use. isTabsStateActual lets a caller check whether a
 * new tab state still matches the one this adapter was built from.
 */
package com.briratra.view.pager;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.briratra.R;
import com.briratra.model.settings.TabInfo;
import com.briratra.model.settings.TabType;
import com.briratra.model.utils.FileLogger;
import com.briratra.view.pager.pages.Page;
import com.briratra.view.pager.pages.accounting.debt.DebtPage;
import com.briratra.view.pager.pages.accounting.flow.ExpensePage;
import com.briratra.view.pager.pages.accounting.flow.ProfitPage;
import com.briratra.view.pager.pages.accounting.history.HistoryPage;
import com.briratra.view.pager.pages.accounting.salereceipt.SaleReceiptsPage;
import com.briratra.view.pager.pages.accounting.transfer.TransferPage;
import com.briratra.view.pager.pages.cloud.CloudPage;
import com.briratra.view.pager.pages.report.ReportsPage;
import com.briratra.view.pager.pages.sms.SmsPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MofixPagesAdapter extends FragmentPagerAdapter {

    private Context context;
    private final List<TabInfo> tabsState;
    /**
     * Holds an icon and title for each type that createPage can build.
     */
    private final Map<TabType, TabDisplayInfo> tabsDisplayInfo;
    /**
     * Page positions index this list; disabled tabs are absent, so a position need not match the
     * TabType's order.
     */
    private final List<TabType> tabsToDisplay;

    MofixPagesAdapter(FragmentManager fm, Context context, List<TabInfo> tabsState) {
        super(fm);
        // FragmentPagerAdapter reuses a fragment it finds under a position's tag instead of
        // calling getItem, so leftover pages could appear at positions whose tab type has changed;
        // removing them makes each position build its page anew.
        removeOldTabs(fm);
        this.context = context;
        this.tabsState = tabsState;
        tabsDisplayInfo = new HashMap<>();
        tabsToDisplay = new ArrayList<>();
        initTabsDisplayInfo();
    }

    private Page createPage(TabType tabType) {
        switch (tabType) {
            case Expense:
                return new ExpensePage();
            case Profit:
                return new ProfitPage();
            case Transfer:
                return new TransferPage();
            case Debt:
                return new DebtPage();
            case History:
                return new HistoryPage();
            case Cloud:
                return new CloudPage();
            case Sms:
                return new SmsPage();
            case Reports:
                return new ReportsPage();
            case SaleReceipts:
                return new SaleReceiptsPage();
            // For an unlisted type getItem returns null.
            default:
                return null;
        }
    }

    private String getString(int resId) {
        return this.context.getString(resId);
    }

    private TabDisplayInfo getTabDisplayInfo(int position) {
        TabType tabType = tabsToDisplay.get(position);
        return tabsDisplayInfo.get(tabType);
    }

    private void initTabsDisplayInfo() {
        tabsDisplayInfo.put(TabType.Expense,
                new TabDisplayInfo(R.drawable.minus, R.string.tab_expense));
        tabsDisplayInfo.put(TabType.Profit,
                new TabDisplayInfo(R.drawable.plus, R.string.tab_profit));
        tabsDisplayInfo.put(TabType.Transfer,
                new TabDisplayInfo(R.drawable.transfer, R.string.tab_transfer));
        tabsDisplayInfo.put(TabType.Debt,
                new TabDisplayInfo(R.drawable.debt, R.string.tab_debt));
        tabsDisplayInfo.put(TabType.History,
                new TabDisplayInfo(R.drawable.history, R.string.tab_history));
        tabsDisplayInfo.put(TabType.Cloud,
                new TabDisplayInfo(R.drawable.cloud, R.string.tab_cloud));
        tabsDisplayInfo.put(TabType.Sms,
                new TabDisplayInfo(R.drawable.sms, R.string.tab_sms));
        tabsDisplayInfo.put(TabType.Reports,
                new TabDisplayInfo(R.drawable.report, R.string.tab_reports));
        tabsDisplayInfo.put(TabType.SaleReceipts,
                new TabDisplayInfo(R.drawable.qr, R.string.tab_sale_receipts));

        // Order follows tabsState: with Expense enabled, Profit disabled and History enabled,
        // position 0 is Expense and position 1 is History.
        for (TabInfo tabInfo : tabsState) {
            if (tabInfo.isEnabled())
                tabsToDisplay.add(tabInfo.getType());
        }
    }

    private void removeOldTabs(FragmentManager fm) {
        List<Fragment> fragmentList = fm.getFragments();
        FragmentTransaction ft = fm.beginTransaction();
        for (Fragment f : fragmentList) {
            if (f instanceof Page)
                ft.remove(f);
        }
        // Does not throw if the state has already been saved, though the removal may then be lost
        // on restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    public int getCount() {
        return tabsToDisplay.size();
    }

    @Override
    public Page getItem(int position) {
        TabType type = tabsToDisplay.get(position);
        // The exception is logged to the file and then rethrown, so a failing page still stops the
        // pager.
        try {
            return createPage(type);
        } catch (RuntimeException e) {
            FileLogger.log(e);
            throw e;
        }
    }

    int getPageIconId(int position) {
        TabDisplayInfo info = getTabDisplayInfo(position);
        if (info == null)
            return 0;
        return info.drawableId;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        TabDisplayInfo info = getTabDisplayInfo(position);
        if (info == null)
            return null;
        return getString(info.titleId);
    }

    int getTabPosition(TabType type) {
        // Returns -1 when the type is disabled or not in the state list.
        return tabsToDisplay.indexOf(type);
    }

    TabType getTabType(int pagePosition) {
        return tabsToDisplay.get(pagePosition);
    }

    boolean isTabsStateActual(List<TabInfo> tabsState) {
        // Order-sensitive and based on TabInfo.equals, so the same tabs in a different order count
        // as changed.
        if (this.tabsState.size() != tabsState.size())
            return false;
        for (int i = 0; i < this.tabsState.size(); i++) {
            if (!this.tabsState.get(i).equals(tabsState.get(i)))
                return false;
        }
        return true;
    }

    /**
     * Pairs a drawable resource ID with a string resource ID for one tab's icon and title.
     */
    private static class TabDisplayInfo {

        final int drawableId;
        final int titleId;

        TabDisplayInfo(int drawableId, int titleId) {
            this.drawableId = drawableId;
            this.titleId = titleId;
        }
    }
}
