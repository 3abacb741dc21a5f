/*
 * Settings dialog for picking an accounting period from a single-choice list and, only when the
 * month period is chosen, editing a billing day. The list adapter and SettingsService are created
 * lazily by initFieldsIfNeeded, which onAttach, createDialogView and saveSettings all call, so
 * whichever runs first builds them. The adapter keeps the chosen index in memory and shows or
 * hides the billing-day views as rows are bound or clicked. Nothing is written until OK, which
 * stores the period and, for the month period only, the parsed billing day.
 */
package com.briratra.view.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briratra.R;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingPeriod;
import com.briratra.model.settings.SettingsService;

public class AccountingPeriodDialog extends DialogFragment {

	private EditText billingDay;
	private TextView billingDayTitle;
	private AccountingPeriodsAdapter adapter;

	private SettingsService settingsService;

	private View createDialogView() {
		initFieldsIfNeeded();
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.accounting_dialog, null);

		billingDayTitle = view.findViewById(R.id.billingDayTitle);

		billingDay = view.findViewById(R.id.billingDayText);
		String billingDayString = "" + settingsService.getBillingDay();
		billingDay.setText(billingDayString);
		billingDay.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty field is allowed while the user is typing; losing focus later puts 1
				// back in it.
				if (s.length() == 0) {
					return;
				}
				int day = getEditableValue(s);
				// Unparsable text counts as 0 first, and the text is rewritten only when
				// normalizeBillingDay returns a different number from the one typed.
				int correctedDay = SettingsService.normalizeBillingDay(day);
				if (day == correctedDay) {
					return;
				}
				// Detaching the watcher around replace keeps the edit from firing afterTextChanged
				// again recursively.
				billingDay.removeTextChangedListener(this);
				s.replace(0, s.length(), "" + correctedDay);
				billingDay.addTextChangedListener(this);
			}
		});
		// Leaving the field empty refills it with 1.
		billingDay.setOnFocusChangeListener((v, hasFocus) -> {
			if (!hasFocus && billingDay.getText().length() <= 0) {
				billingDay.setText("1");
			}
		});

		RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(adapter);
		return view;
	}

	/**
	 * Any text that does not parse as an int, including digit strings too large for an int, yields
	 * 0.
	 */
	private int getEditableValue(Editable s) {
		try {
			return Integer.parseInt(s.toString());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Repeated calls change nothing once both objects exist; the adapter reads the period labels
	 * and selected index from settings only when it is created.
	 */
	private void initFieldsIfNeeded() {
		initSettingsService();
		if (adapter == null) {
			adapter = new AccountingPeriodsAdapter(settingsService);
		}
	}

	private void initSettingsService() {
		if (settingsService == null) {
			settingsService = new SettingsService(getActivity());
		}
	}

	/**
	 * Holder for one single-choice row; the text1 view of the platform layout is a
	 * CheckedTextView.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {

		CheckedTextView checkedText;

		protected ViewHolder(View itemView) {
			super(itemView);
			checkedText = itemView.findViewById(android.R.id.text1);
		}
	}

	/**
	 * Runs from the OK button; the adapter writes through the dialog's settingsService field.
	 */
	private void saveSettings() {
		initFieldsIfNeeded();
		adapter.saveSettings();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Building the fields here lets them exist before onCreateDialog inflates the view.
		initFieldsIfNeeded();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// createDialogView runs inside onCreateDialog, so the billing-day views are set before any
		// adapter bind; Cancel simply drops the in-memory choice.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setView(createDialogView())
				.setPositiveButton(android.R.string.ok, (dialog, which) -> saveSettings())
				.setNegativeButton(android.R.string.cancel, null)
				.setTitle(R.string.settings_accounting_period);

		return builder.create();
	}

	/**
	 * Inner class: it reads billingDay, billingDayTitle and settingsService from the enclosing
	 * dialog, so binding relies on createDialogView having set those views.
	 */
	private class AccountingPeriodsAdapter extends RecyclerView.Adapter<AccountingPeriodDialog.ViewHolder> {

		private String[] periods;
		/**
		 * The row currently shown as checked, kept so it can be unchecked when another row is
		 * clicked.
		 */
		private CheckedTextView lastChecked;
		/**
		 * Index into periods of the chosen period; comparing it with the value of
		 * AccountingPeriod.Month decides whether a billing day applies.
		 */
		private int selectedPeriod;

		AccountingPeriodsAdapter(SettingsService settingsService) {
			selectedPeriod = settingsService.getSelectedAccountingPeriodIndex();
			periods = settingsService.getAccountingPeriods();
		}

		private boolean isMonthSelected() {
			return selectedPeriod == AccountingPeriod.Month.getValue();
		}

		@Override
		public int getItemCount() {
			return periods.length;
		}

		@Override
		public void onBindViewHolder(AccountingPeriodDialog.ViewHolder holder, int position) {
			holder.checkedText.setText(periods[position]);
			// Binding the selected row records it and updates the billing-day visibility, so the
			// views match the stored choice when the list first appears.
			holder.checkedText.setChecked(selectedPeriod == position);
			if (selectedPeriod == position) {
				lastChecked = holder.checkedText;
				updateBillingDay();
			}
			holder.checkedText.setOnClickListener((view) -> {
				holder.checkedText.setChecked(true);
				// Clicking the already-selected row leaves it checked; otherwise the previous row
				// is cleared. Example: with row 0 selected, clicking row 2 unchecks row 0 and sets
				// selectedPeriod to 2.
				if (lastChecked != null && holder.getAdapterPosition() != selectedPeriod) {
					lastChecked.setChecked(false);
				}
				lastChecked = holder.checkedText;
				selectedPeriod = holder.getAdapterPosition();
				updateBillingDay();
			});
		}

		@Override
		public AccountingPeriodDialog.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View view = inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false);
			return new AccountingPeriodDialog.ViewHolder(view);
		}

		void saveSettings() {
			saveSelectedPeriod();
			saveBillingDay();
		}

		private void saveSelectedPeriod() {
			settingsService.setSelectedAccountingPeriod(selectedPeriod);
		}

		private void saveBillingDay() {
			// For other periods the field is hidden and its text is not saved.
			if (isMonthSelected()) {
				settingsService.setBillingDay(getEditableValue(billingDay.getText()));
			}
		}

		/**
		 * View.GONE hides the title and the field and also removes their space from the layout.
		 */
		private void updateBillingDay() {
			int visibility = isMonthSelected() ? View.VISIBLE : View.GONE;
			billingDay.setVisibility(visibility);
			billingDayTitle.setVisibility(visibility);
		}
	}
}
