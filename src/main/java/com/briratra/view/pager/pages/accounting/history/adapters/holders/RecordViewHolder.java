/*
 * Binds one history row either as a single accounting record or as a group of records, switching
 * the visibility of the recordInfo and groupInfo sections. Both paths use initViewInternal for the
 * date, the account prefix, the sum and the sum's flow-type colour. Single records also get a
 * category: the flow category's display name, or the destination account for transfers. In Normal
 * mode they also get additional fields, laid out as dynamically built rows of two fields each.
 */
package com.briratra.view.pager.pages.accounting.history.adapters.holders;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briratra.R;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AdditionalFieldValue;
import com.briratra.model.data.xlsx.sheet.recording.accounting.TransferRecord;
import com.briratra.model.data.xlsx.sheet.recording.accounting.flow.FlowRecord;
import com.briratra.model.history.DisplayInfo;
import com.briratra.model.settings.StyledSettings;
import com.briratra.model.utils.NumberCorrector;
import com.briratra.view.pager.pages.accounting.history.adapters.RecordsGroup;

import java.text.DateFormat;
import java.util.List;

public class RecordViewHolder extends RecyclerView.ViewHolder {

    private LinearLayout additionalFieldsContainer;
    private LinearLayout groupInfo;
    private LinearLayout recordInfo;
    private TextView groupName;
    private TextView textDate;
    private TextView textSum;
    private TextView textAccount;
    private TextView textCat;
    private TextView textDescription;

    public RecordViewHolder(View view) {
        super(view);
        groupInfo = view.findViewById(R.id.groupInfo);
        recordInfo = view.findViewById(R.id.recordInfo);
        groupName = view.findViewById(R.id.textGroupName);
        textDate = view.findViewById(R.id.textDate);
        textSum = view.findViewById(R.id.text_sum);
        textAccount = view.findViewById(R.id.textAccount);
        textCat = view.findViewById(R.id.text_cat);
        textDescription = view.findViewById(R.id.text_descr);
        additionalFieldsContainer = view.findViewById(R.id.additionalFieldsContainer);
    }

    private void addAdditionalFieldsViews(Context context, List<AdditionalFieldValue> additionalFields) {
        // The holder is reused for other items, so rows built for a previous item are removed
        // first.
        additionalFieldsContainer.removeAllViews();
        int size = additionalFields.size();
        if (size == 0) {
            return;
        }
        int count;
        // count is 1 exactly when the number of fields is odd, leaving one field without a
        // partner.
        count = size % 2;
        int lines = (size - count) / 2;
        for (int i = 0; i < lines; i++) {
            AdditionalFieldValue left = additionalFields.get(i * 2);
            AdditionalFieldValue right = additionalFields.get(i * 2 + 1);
            createLine(context, left, right);
        }
        if (count == 1) {
            AdditionalFieldValue value = additionalFields.get(size - 1);
            // A trailing unpaired field with an empty value adds no view.
            if (value.getValue().length() > 0) {
                additionalFieldsContainer.addView(createField(context, value));
            }
        }
    }

    private TextView createField(Context context, AdditionalFieldValue value) {
        // A weight of 1 lets each field take half of a row whose weightSum is 2.
        LinearLayout.LayoutParams fieldParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        TextView fieldTextView = new TextView(context);
        fieldTextView.setLayoutParams(fieldParams);
        fieldTextView.setText(value.getValue());
        return fieldTextView;
    }

    private void createLine(Context context, AdditionalFieldValue left, AdditionalFieldValue right) {
        // A pair is skipped only when both values are empty; if just one is empty, the row is
        // still built with an empty side.
        if (left.getValue().length() == 0 && right.getValue().length() == 0) {
            return;
        }
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout rowLayout = new LinearLayout(context);
        rowLayout.setLayoutParams(rowParams);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setWeightSum(2);

        rowLayout.addView(createField(context, left));

        // The right field is wrapped in its own weighted vertical layout, and Gravity.END aligns
        // its text to the right edge of that half.
        LinearLayout rowRight = getRightFieldLayout(context);
        TextView rightView = createField(context, right);
        rightView.setGravity(Gravity.END);
        rowRight.addView(rightView);
        rowLayout.addView(rowRight);
        additionalFieldsContainer.addView(rowLayout);
    }

    private LinearLayout getRightFieldLayout(Context context) {
        LinearLayout.LayoutParams rightLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(rightLayoutParams);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    private void initDetailsView(Context context, AccountingRecord record, List<AdditionalFieldValue> additionalValues, DisplayInfo.DetailsMode detailsMode) {
        // Short mode caps the description at one line, Normal mode also adds additional fields,
        // and any other mode just sets the description text.
        if (detailsMode == DisplayInfo.DetailsMode.Short) {
            textDescription.setMaxLines(1);
        }
        textDescription.setText(record.getDescription());
        if (detailsMode == DisplayInfo.DetailsMode.Normal) {
            addAdditionalFieldsViews(context, additionalValues);
        }
    }

    private void initViewInternal(StyledSettings settings, AccountingRecord record, DateFormat dateFormat) {
        textDate.setText(dateFormat.format(record.getDate().getTime()));
        String account = record.getAccount();
        // The account is shown as a "name: " prefix, but is left blank when it is empty or exactly
        // "0".
        if (account.length() > 0 && !account.equals("0")) {
            textAccount.setText(String.format("%s: ", account));
        } else {
            textAccount.setText("");
        }
        textSum.setText(NumberCorrector.correctString(record.getSum()));

        // Profit sums are shown in green, expenses in red and transfers in pink, with the colours
        // taken from StyledSettings.
        if (record.getFlowType() == FlowType.Profit){
            textSum.setTextColor(settings.getGreenColor());
        } else if (record.getFlowType() == FlowType.Expense) {
            textSum.setTextColor(settings.getRedColor());
        } else if (record.getFlowType() == FlowType.Transfer) {
            textSum.setTextColor(settings.getPinkColor());
        }
    }
    public void initView(Context context, StyledSettings settings, AccountingRecord record, List<AdditionalFieldValue> additionalValues, DateFormat dateFormat, DisplayInfo.DetailsMode detailsMode) {
        recordInfo.setVisibility(View.VISIBLE);
        groupInfo.setVisibility(View.GONE);
        initViewInternal(settings, record, dateFormat);
        String category;
        // Any record that is not a FlowRecord is cast to TransferRecord, so any other subtype
        // would throw ClassCastException.
        if (record instanceof FlowRecord) {
            category = ((FlowRecord) record).getCategory().getDisplayName();
        } else {
            category = ((TransferRecord) record).getDstAccount();
        }
        textCat.setText(category);
        initDetailsView(context, record, additionalValues, detailsMode);
    }

    /**
     * A group row uses the group's own date, account and sum through initViewInternal, shows the
     * group name, and clears the description.
     */
    public void initView(StyledSettings settings, RecordsGroup recordsGroup, DateFormat dateFormat) {
        recordInfo.setVisibility(View.GONE);
        groupInfo.setVisibility(View.VISIBLE);
        initViewInternal(settings, recordsGroup, dateFormat);
        groupName.setText(recordsGroup.getGroupName());
        textDescription.setText("");
    }
}
