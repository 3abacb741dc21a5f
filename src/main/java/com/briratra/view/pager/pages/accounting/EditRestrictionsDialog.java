/*
 * A free-version restrictions dialog that shows the pro version message.
 */
package com.briratra.view.pager.pages.accounting;

import com.briratra.R;
import com.briratra.view.billing.FreeVersionRestrictionsDialog;

public class EditRestrictionsDialog extends FreeVersionRestrictionsDialog {

    @Override
    protected int getMessageId() {
        return R.string.pro_version_message;
    }
}
