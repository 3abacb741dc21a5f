/*
 * Shows a DebtActionDialog for one debt through the activity's support fragment manager under the
 * tag "debt_action", handing the debt over in its arguments bundle.
 */
package com.briratra.view.pager.pages.accounting.debt;

import com.briratra.model.data.xlsx.sheet.recording.debt.Debt;
import com.briratra.view.pager.TabsActivity;

public class DebtDialogViewer {
    public void showDialog(TabsActivity activity, Debt debt) {
        DebtActionDialog dialog = new DebtActionDialog();
        dialog.setArguments(DebtActionDialog.createArguments(debt));
        dialog.show(activity.getSupportFragmentManager(), "debt_action");
    }
}
