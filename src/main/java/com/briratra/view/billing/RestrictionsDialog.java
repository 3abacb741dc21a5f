/*
 * Restriction dialog that offers buying with the pro-only message.
 */
package com.briratra.view.billing;

import com.briratra.R;

public class RestrictionsDialog extends FreeVersionRestrictionsDialog {

    @Override
    protected int getMessageId() {
        return R.string.only_in_pro_message;
    }
}
