/*
 * Decides whether the help menu item is visible for a tab and maps each tab type to its help link
 * string resource. The item is shown only when DataFile reports the Russian language and the tab's
 * link is non-empty.
 */
package com.briratra.view.main;

import android.content.Context;
import android.view.MenuItem;

import com.briratra.R;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.settings.TabType;

class HelpMenuInitializer {

    static void initMenuItem(final Context context, final MenuItem menuToOpenHelp, final TabType tabType) {
        // For any other language the item is hidden whatever the tab.
        if (!DataFile.isRussianLanguage(context)) {
            menuToOpenHelp.setVisible(false);
            return;
        }
        final String helpURL = getLink(context, tabType);
        // Any tab type reaching the default branch, such as Unknown, gets an empty link and so
        // stays hidden.
        if (helpURL.length() == 0) {
            menuToOpenHelp.setVisible(false);
            return;
        }
        menuToOpenHelp.setVisible(true);
    }

    static String getLink(final Context context, final TabType tabType) {
        // Each listed tab maps to its own string resource; a resource defined as empty hides the
        // item just like the default branch.
        switch (tabType) {
            case Expense:
                return context.getString(R.string.help_url_expense);
            case Profit:
                return context.getString(R.string.help_url_profit);
            case Transfer:
                return context.getString(R.string.help_url_transfer);
            case Debt:
                return context.getString(R.string.help_url_debt);
            case History:
                return context.getString(R.string.help_url_history);
            case Cloud:
                return context.getString(R.string.help_url_cloud);
            case Sms:
                return context.getString(R.string.help_url_sms);
            case Reports:
                return context.getString(R.string.help_url_report);
            case SaleReceipts:
                return context.getString(R.string.help_url_sale_receipts);
            default:
                return "";
        }
    }
}
