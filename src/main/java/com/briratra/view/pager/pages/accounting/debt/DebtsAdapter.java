/*
 * Renders each debt as a list row showing its subject, amount, creation date, payment date and
 * optional description. Rows whose payment date is today or earlier get the accented text color
 * and background. Dates use the medium style of the default locale, chosen once per adapter.
 */
package com.briratra.view.pager.pages.accounting.debt;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratra.R;
import com.briratra.model.data.xlsx.sheet.recording.debt.Debt;
import com.briratra.model.settings.StyledSettings;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

class DebtsAdapter extends ArrayAdapter<Debt> {

    private DateFormat dateFormatter;
    private int defaultTextColor;
    private StyledSettings styledSettings;

    public DebtsAdapter(Context context, List<Debt> items) {
        super(context, R.layout.debt_list_item, items);
        this.dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        styledSettings = new StyledSettings(context);
    }

    private void saveDefaultTextColor(View view) {
        defaultTextColor = ((TextView) view.findViewById(R.id.textViewDebtDescription)).getCurrentTextColor();
    }

    /**
     * Compares calendar dates only, ignoring time of day. The first of year, month and day that
     * differs decides, and the debt is overdue when the current value is the larger. Equal dates
     * return true, so a debt due today counts as overdue. Example: in the same year with the
     * current month past the payment month, MONTH decides and returns true without looking at the
     * day.
     */
    private boolean isDebtOverdue(Calendar dateOfPayment) {
        Calendar now = Calendar.getInstance();

        // Compare dates field by field, from the most significant one
        int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH};
        for (int field : fields) {
            if (now.get(field) != dateOfPayment.get(field)) {
                return isFieldGreaterThen(now, dateOfPayment, field);
            }
        }
        return true;
    }

    /**
     * Only reached when the two values differ, so the >= acts as a strict greater-than.
     */
    private boolean isFieldGreaterThen(Calendar now, Calendar dateOfPayment, int field) {
        return now.get(field) >= dateOfPayment.get(field);
    }

    /**
     * A null background clears the row's background. setBackground exists from API 16, and older
     * releases use setBackgroundDrawable.
     */
    private void setBackground(View view, boolean setSpecialBackground) {
        if (!setSpecialBackground) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(null);
            } else {
                view.setBackgroundDrawable(null);
            }
        } else {
            view.setBackgroundColor(styledSettings.getAccentedItemBackgroundColor());
        }
    }

    private void setDebtDescription(View view, Debt debt, boolean isDebtOverdue) {
        TextView descriptionView = (TextView) view.findViewById(R.id.textViewDebtDescription);
        // An empty description removes its TextView from the row, which relies on the row's root
        // being a LinearLayout.
        if (debt.getDescription().equals("")) {
            ((LinearLayout)view).removeView(descriptionView);
        } else {
            descriptionView.setText(debt.getDescription());
        }
        if (isDebtOverdue) {
            descriptionView.setTextColor(styledSettings.getAccentedItemTextColor());
        }
    }

    /**
     * Finds the view by id in the row and applies the accent color only when overdue; otherwise
     * the layout's own color stays.
     */
    private void setText(View view, int viewId, String text, boolean overdue){
        TextView textView = (TextView) view.findViewById(viewId);
        textView.setText(text);

        if (overdue) {
            textView.setTextColor(styledSettings.getAccentedItemTextColor());
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so they do not follow a record when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Debt debt = getItem(position);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call instead of reusing convertView, so per-row changes
        // such as a removed description or accent colors never carry over to another row.
        View view = inflater.inflate(R.layout.debt_list_item, null);

        // A null item yields an unfilled row.
        if (debt == null) {
            return view;
        }

        boolean isDebtOverdue = isDebtOverdue(debt.getPaymentDate());
        saveDefaultTextColor(view);
        setText(view, R.id.textViewDebtSubject, debt.getSubject(), isDebtOverdue);
        setText(view, R.id.textViewDebtValue, debt.getSum(), isDebtOverdue);
        setText(view, R.id.textViewDebtDate, dateFormatter.format(debt.getDate().getTime()), isDebtOverdue);
        setText(view, R.id.textViewDebtDateOfPayment, dateFormatter.format(debt.getPaymentDate().getTime()), isDebtOverdue);
        setDebtDescription(view, debt, isDebtOverdue);
        setBackground(view, isDebtOverdue);

        return view;
    }
}
