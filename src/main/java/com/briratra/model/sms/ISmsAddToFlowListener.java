/*
 * Callback given the flow type and the formatted sum after a record is added.
 */
package com.briratra.model.sms;

import com.briratra.model.data.xlsx.flowtype.FlowType;

public interface ISmsAddToFlowListener {
    void addedFlow(FlowType type, String sum);
}
