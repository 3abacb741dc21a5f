/*
 * Holds one parsed flow row: the common accounting fields kept by the base record, plus the row's
 * category and flow type. Of these two, only the category can be replaced later.
 */
package com.briratra.model.data.xlsx.sheet.recording.accounting.flow;

import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingRecord;

import java.util.Calendar;

public class FlowRecord extends AccountingRecord {
	private CategoryBase category;
	private FlowType type;
	
	public FlowRecord(int recordIndex, Calendar date, String sum, String description,
			  String account, CategoryBase category, FlowType type) {
		// The base constructor takes the account before the description, the reverse of this
		// constructor's order.
		super(recordIndex, date, sum, account, description);
		this.category = category;
		this.type = type;
	}
	
	public CategoryBase getCategory() {
		return category;
	}

	@Override
	public FlowType getFlowType() {
		return type;
	}

	public void setCategory(CategoryBase category) {
	    this.category = category;
    }
}
