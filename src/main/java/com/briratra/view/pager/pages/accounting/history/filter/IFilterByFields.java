/*
 * Receives either free-text filter text or a value for one additional field. FilterByFields and
 * FilterByAdditionalFields each act on one kind and ignore the other.
 */
package com.briratra.view.pager.pages.accounting.history.filter;

import com.briratra.model.data.xlsx.sheet.recording.accounting.AdditionalField;

public interface IFilterByFields {
    void updateCommonFilter(String strValue);
    void updateFilterByFields(AdditionalField field, String strValue);

}
