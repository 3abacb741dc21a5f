/*
 * Page for entering a new debt, built on MoneyAccountingPage: the base class drives the shared
 * form, and the overrides here map its date, sum, account and description onto the debt fields of
 * the shared state object. It adds a subject field, which can be filled from a picked phone
 * contact, and a payment date that defaults to one week ahead and is changed through a date
 * picker. addRecord refuses an empty subject, writes the debt through the data file and then
 * rebuilds the debt alarms. update and notifyMe redraw the payment date and subject from state.
 */
package com.briratra.view.pager.pages.accounting.debt;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.briratra.MofixException;
import com.briratra.R;
import com.briratra.model.contacts.PhoneBookContactsProvider;
import com.briratra.model.data.favorite.DebtOperationHeader;
import com.briratra.model.data.favorite.FavoriteDebtsProvider;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.settings.TabType;
import com.briratra.model.utils.FileLogger;
import com.briratra.model.utils.KeyboardHide;
import com.briratra.view.pager.pages.accounting.MoneyAccountingPage;
import com.briratra.view.pager.pages.accounting.PageWithFavoriteOperations;
import com.briratra.view.utils.DateUtils;

import java.util.Calendar;
import java.util.List;

public class DebtAddFragment extends MoneyAccountingPage<DebtOperationHeader> {
	private Button dateOfPaymentButton;
	private ImageButton subjectButton;
	private EditText subjectField;
	/**
	 * Request code for the contact picker; onActivityResult matches results against it.
	 */
	protected final int PickContact = 666;

	/**
	 * When both save items already exist in the menu, onCreateOptionsMenu skips the base
	 * implementation so that they are not added a second time.
	 */
	private boolean isMenuItemsAlreadyPresent(Menu menu) {
		return menu.findItem(R.id.menu_save) != null
				&& menu.findItem(R.id.menu_save_and_exit) != null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.page_debt_add;
	}

	@Override
	protected void initOnViewCreated(View view, Bundle savedInstanceState) {
		super.initOnViewCreated(view, savedInstanceState);
		// Runs on every view creation, so the stored payment date is reset to one week ahead each
		// time the view is built.
		savePaymentDate();

		dateOfPaymentButton = view.findViewById(R.id.buttonPaymentDate);
		dateOfPaymentButton.setOnClickListener(this);

		subjectButton = view.findViewById(R.id.buttonEditSubject);
		subjectButton.setOnClickListener(this);

		subjectField = view.findViewById(R.id.editTextDebtSubject);
	}

	/**
	 * Calendar.add rolls over month and year ends; for example, 28 December becomes 4 January of
	 * the next year.
	 */
	private void savePaymentDate() {
		Calendar currentDate = Calendar.getInstance();
		currentDate.add(Calendar.DAY_OF_YEAR, 7);
		state.setDebtPaymentDate(currentDate);
	}

	/**
	 * Fills the form from a favorite debt; the sum is replaced only when sumStr is non-empty, and
	 * both dates stay as they are.
	 */
	@Override
	protected void initFieldsWithFavorite(DebtOperationHeader header, String sumStr) {
		setSelectedAccount(header.getAccount());
		setSubject(header.getSubject());
		setDescription(header.getDescription());
		if (sumStr.length() > 0)
			setSum(sumStr);
	}

	@Override
	public int getPageId() {
		// This page is not one of the tab types, so it reports the Unknown ordinal.
		return TabType.Unknown.ordinal();
	}

	@Override
	protected Calendar getSavedDate() {
		return state.getDebtDate();
	}

	@Override
	protected Float getSavedSum() {
		return state.getDebtSum();
	}

	@Override
	protected int getSavedAccount() {
		return state.getDebtAccount();
	}

	@Override
	protected void saveSelectedAccount(int newAccount) {
		state.setDebtAccount(newAccount);
	}

	@Override
	protected String getFlowDescription() {
		return state.getDebtDescription();
	}

	@Override
	protected void saveDate(Calendar date) {
		state.setDebtDate(date);
	}

	@Override
	protected void saveSum(float sum) {
		state.setDebtSum(sum);
	}

	@Override
	protected FlowType getFlowType() {
		return FlowType.Debt;
	}

	@Override
	protected void setFlowSpecificData() {
		// Copies the subject typed so far into state, so that update can put it back into the
		// field later.
		String debtSubject = subjectField.getText().toString();
		state.setDebtSubject(debtSubject);
	}

	@Override
	protected boolean addRecord(Calendar date, String sum, String dscr) {
		String subject = subjectField.getText().toString();
		if (subject.length() == 0) {
			Toast.makeText(getActivity(), R.string.debt_subject_not_set_error, Toast.LENGTH_LONG)
					.show();
			return false;
		}

		try {
			dataFile.addDebt(state.getDebtType(), sum, date, state.getDebtPaymentDate(), subject,
					dscr, getSelectedAccount());
			new DebtAlarmManager(getActivity()).createDebtAlarms(dataFile);
		} catch (MofixException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	@Override
	protected void saveDescription(String description) {
		state.setDebtDescription(description);
	}

	@Override
	protected String getFlowStringIdentifier() {
		return "debt";
	}

	@Override
	protected void clearFlow() {
		state.clearDebt();
	}

	@Override
	protected List<DebtOperationHeader> getFavoriteOperations() {
		FavoriteDebtsProvider provider = new FavoriteDebtsProvider(dataFile);
		return provider.getFavoriteOperations();
	}

	@Override
	protected ArrayAdapter<DebtOperationHeader> createFavoriteOperationsAdapter(
			List<DebtOperationHeader> operations,
			PageWithFavoriteOperations.OperationHeaderSelectListener<DebtOperationHeader> handler) {
		return new DebtFavoriteOperationsAdapter(getActivity(), operations, handler);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful contact pick is handled; a cancelled pick leaves the subject
		// unchanged.
		switch(requestCode) {
			case (PickContact):
				if (resultCode == Activity.RESULT_OK) {
					setContactFromContactBook(data.getData());
				}
				break;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		if (isMenuItemsAlreadyPresent(menu))
			return;
		super.onCreateOptionsMenu(menu, menuInflater);
	}

	@Override
	public void onDestroyOptionsMenu() {
		// Hides this page's menu items before the base class tears down the menu.
		this.setMenuVisibility(false);
		super.onDestroyOptionsMenu();
	}

	@Override
	public void onDestroyView() {
		// Hides the menu items also when only the view is destroyed.
		onDestroyOptionsMenu();
		super.onDestroyView();
	}

	private void launchSelectContactActivity() {
		Intent debtAddIntent;
		try {
			// Asks the system for a contact picker; a device without one gets a toast instead of a
			// crash.
			debtAddIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(debtAddIntent, PickContact);
		} catch(ActivityNotFoundException e) {
			Toast.makeText(getActivity(), "ActivityNotFoundException: " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void update() {
		// The base fields are refreshed first, then the payment date button and the subject field
		// are redrawn from state.
		super.update();
		updatePaymentDate();
		subjectField.setText(state.getDebtSubject());
	}

	@Override
	public void notifyMe() {
		update();
	}

	@Override
	public void onStop() {
		super.onStop();
		KeyboardHide.hideKeyboard(getActivity());
	}

	@Override
	public void onClick(View v) {
		// After handling its own two buttons, it always passes the click on to super so that the
		// base form's buttons keep working.
		if (v == dateOfPaymentButton)
			showPaymentDateDialog();
		else if (v == subjectButton)
			selectSubject();
		super.onClick(v);
	}

	private void selectSubject() {
		launchSelectContactActivity();
	}

	private void setContactFromContactBook(Uri data) {
		PhoneBookContactsProvider provider = new PhoneBookContactsProvider(getActivity());
		try {
			// A RuntimeException from the contacts provider is logged and shown, and the subject
			// stays unchanged.
			String contactName = provider.getContact(data);
			state.setDebtSubject(contactName);
			subjectField.setText(contactName);
		} catch(RuntimeException e) {
			FileLogger.log(e);
			Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private void setSubject(String subject) {
		subjectField.setText(subject);
	}

	private void showPaymentDateDialog() {
		Calendar debtPaymentDate = getSavedPaymentDate();
		// Reads the stored payment date again when the user confirms and replaces only year, month
		// and day, so its time of day is kept.
		DatePickerDialog.OnDateSetListener dateSetListener = (v, year, month, dayOfMonth) -> {
			Calendar updatedDate = getSavedPaymentDate();
			updatedDate.set(Calendar.YEAR, year);
			updatedDate.set(Calendar.MONTH, month);
			updatedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			state.setDebtPaymentDate(updatedDate);
			updatePaymentDate();
		};
		DatePickerDialog paymentDateDialog = new DatePickerDialog(getActivity(), dateSetListener,
				debtPaymentDate.get(Calendar.YEAR), debtPaymentDate.get(Calendar.MONTH),
				debtPaymentDate.get(Calendar.DAY_OF_MONTH));
		// The settings decide whether the picker is shown in calendar style.
		if (settingsService.showDateDialogAsCalendar())
			DateUtils.setDatePickerDialogAsCalendar(paymentDateDialog);
		paymentDateDialog.show();
	}

	private void updatePaymentDate() {
		Calendar renewed = getSavedPaymentDate();
		// The button shows the stored payment date, formatted with the base page's dateFormatter.
		dateOfPaymentButton.setText(dateFormatter.format(renewed.getTime()));
	}

	public Calendar getSavedPaymentDate() {
		return state.getDebtPaymentDate();
	}
}
