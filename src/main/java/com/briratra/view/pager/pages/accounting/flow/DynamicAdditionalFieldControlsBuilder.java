/*
 * Builds one labelled input row per additional field of a flow sheet inside a caller's layout, and
 * reads the typed values back. Each row's AutoCompleteTextView suggests earlier values, ranked by
 * frequency, from the FieldsEditor dictionary. An optional pen button opens delete or change
 * dialogs whose results go back to FieldsEditor. addFields chains the rows so the keyboard's next
 * action moves focus down, and done on the last row toggles the keyboard. The FieldInput list
 * returned by the add methods is what getAdditionalValues expects.
 */
package com.briratra.view.pager.pages.accounting.flow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.briratra.R;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AdditionalField;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AdditionalFieldValue;
import com.briratra.model.data.xlsx.sheet.recording.accounting.FieldType;
import com.briratra.model.data.xlsx.sheet.recording.accounting.FlowSheetWithVarFields;
import com.briratra.model.settings.ApplicationInfo;
import com.briratra.model.settings.PayedSettings;
import com.briratra.view.pager.pages.accounting.description.DictionaryAutoFillAdapter;
import com.briratra.view.pager.pages.accounting.salereceipt.SaleReceiptAdditionalFields;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicAdditionalFieldControlsBuilder
{
	private final Context context;
	private final boolean needToCreateEditButton;
	/**
	 * Supplies the per-field dictionaries and receives the delete and change requests from the
	 * dialogs.
	 */
	private final FieldsEditor fieldsEditor;

	public interface FieldsEditor
	{
		void deleteField(int fieldId);
		void changeField(int fieldId, String fieldName, FieldType fieldType);
		Map<String, Integer> getFieldDictionaryWithFrequency(int fieldId);
	}

	public interface IAdditionalInputFocusRequester
	{
		boolean requestAdditionalInputFocus();
	}

	public DynamicAdditionalFieldControlsBuilder(Context context, FieldsEditor fieldsEditor, boolean needToCreateEditButton)
	{
		this.context = context;
		this.fieldsEditor = fieldsEditor;
		this.needToCreateEditButton = needToCreateEditButton;
	}

	/**
	 * Ties a row's outer layout and its text input to the field it edits, so getAdditionalValues
	 * can pair each typed value with its field.
	 */
	public class FieldInput
	{
		private final LinearLayout wholeLayout;
		private final AutoCompleteTextView fieldInput;
		private final int fieldId;
		private final AdditionalField field;

		FieldInput(LinearLayout wholeLayout, AutoCompleteTextView fieldInput, int fieldId, AdditionalField field)
		{
			this.wholeLayout = wholeLayout;
			this.fieldInput = fieldInput;
			this.fieldId = fieldId;
			this.field = field;
		}

		AdditionalField getField() { return field; }

		public int getFieldId() { return fieldId; }

		public AutoCompleteTextView getFieldInput()
		{
			return fieldInput;
		}

		LinearLayout getWholeLayout() { return wholeLayout; }
	}

	/**
	 * An empty starting text makes the adapter begin with the most frequent entries overall.
	 * Threshold 1 starts filtering from the first typed character.
	 */
	private void setDescriptionAutoFill(AutoCompleteTextView fieldInput, int fieldId, int autoFillCount)
	{
		DictionaryAutoFillAdapter dictionaryAutoFillAdapter = new DictionaryAutoFillAdapter(
				fieldsEditor.getFieldDictionaryWithFrequency(fieldId), "", autoFillCount);
		fieldInput.setThreshold(1);
		fieldInput.setAdapter(dictionaryAutoFillAdapter);
	}

	private AutoCompleteTextView createInputField(FieldType fieldType, int fieldId, int autoFillCount)
	{
		AutoCompleteTextView fieldEditView = new AutoCompleteTextView(context);
		fieldEditView.setInputType(FieldType.getInputType(fieldType));
		setDescriptionAutoFill(fieldEditView, fieldId, autoFillCount);
		// Width 0 with weight 8 takes eight ninths of a row whose weight sum is 9, leaving one
		// part for the edit button.
		LinearLayout.LayoutParams fieldParams = new LinearLayout.LayoutParams(
				0,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				8
		);
		fieldParams.gravity = Gravity.BOTTOM;
		fieldEditView.setLayoutParams(fieldParams);
		return fieldEditView;
	}

	private void setNextAction(final FieldInput curInput, final FieldInput nextInput)
	{
		// The guard also covers a null previous row, which happens when every earlier field was
		// skipped for having no name.
		if (curInput == null || nextInput == null || curInput.fieldInput == null || nextInput.fieldInput == null) return;
		curInput.fieldInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Returning false for other actions leaves them to default handling.
				if (actionId != EditorInfo.IME_ACTION_NEXT)
					return false;
				nextInput.fieldInput.requestFocus();
				return true;
			}
		});
	}

	/**
	 * On done, toggleSoftInput switches the keyboard state, hiding it when it is showing.
	 * Returning true consumes the action.
	 */
	private void setLastAction(FieldInput input)
	{
		input.fieldInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId != EditorInfo.IME_ACTION_DONE)
					return false;
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, 0);
				return true;
			}
		});
	}

	/**
	 * Prefills rows from additionalValues, whose keys are field names.
	 */
	public List<FieldInput> addExistingFields(Context context, FlowSheetWithVarFields flowSheet, LinearLayout fieldLayout, Map<String, String> additionalValues)
	{
		if (flowSheet == null) return new ArrayList<>();
		final List<AdditionalField> fields = flowSheet.getAdditionalFields(context);
		return addFields(context, fields, fieldLayout, additionalValues);
	}

	/**
	 * The group field found by SaleReceiptAdditionalFields is removed from a copy, not from the
	 * list the sheet returned. No values are prefilled.
	 */
	public List<FieldInput> addExistingFieldsToExpensePage(Context context, FlowSheetWithVarFields flowSheet, LinearLayout fieldLayout)
	{
		if(flowSheet == null) return new ArrayList<>();
		final List<AdditionalField> fields = new ArrayList<>(flowSheet.getAdditionalFields(context));
		AdditionalField groupField = SaleReceiptAdditionalFields.findGroupField(context, fields);
		if(groupField != null)
			fields.remove(groupField);
		return addFields(context, fields, fieldLayout, new HashMap<String, String>());
	}

	private List<FieldInput> addFields(Context context, List<AdditionalField> fields, LinearLayout fieldLayout,
									   Map<String, String> additionalValues)
	{
		List<FieldInput> result = new ArrayList<>();

		int fieldsSize = fields.size();
		PayedSettings payedSettings = new PayedSettings(context);
		// Without the full version, a list longer than the free maximum is cut to its first field
		// only, not to the maximum.
		if (!payedSettings.isFullVersion() && fieldsSize > ApplicationInfo.MaximumAdditionalFieldsForFreeVersion)
			fieldsSize = 1;

		FieldInput prevInput = null;
		for (int i = 0; i < fieldsSize; i++)
		{
			AdditionalField field = fields.get(i);
			String fieldDescr = field.getFieldName();
			// Nameless fields get no row; because values are keyed by name, they could not be
			// prefilled either.
			if (fieldDescr == null || fieldDescr.length() == 0) continue;

			FieldInput input = addFieldView(fieldLayout, field, payedSettings.getAutoFillCount());
			String fieldValue = additionalValues.get(fieldDescr);

			if (fieldValue != null && !fieldValue.isEmpty()) {
				input.fieldInput.setText(fieldValue);
			}
			// Index-based wiring: the done handler goes to the row at the last index. Each row
			// after the first sets the previous row's next action to move focus to itself.
			if (i == fieldsSize - 1) {
				setLastAction(input);
			}
			if (i > 0) {
				setNextAction(prevInput, input);
			}
			result.add(input);
			prevInput = input;
		}
		return result;
	}

	/**
	 * Appends the row to the container and treats a null container as an error rather than a
	 * silent skip.
	 */
	private FieldInput addFieldView(LinearLayout fieldLayout, AdditionalField field, int autoFillCount)
	{
		if (fieldLayout == null)
			throw new RuntimeException("Can't find container for additional fields");

		FieldInput input = createNewFieldView(field, autoFillCount);
		fieldLayout.addView(input.getWholeLayout());
		int fieldId = field.getFieldId();

		// Only the field with id 0 gets the fixed view id, so other code can find that input
		// through R.id.first_additional_field.
		if (fieldId == 0)
			input.getFieldInput().setId(R.id.first_additional_field);
		return input;
	}

	/**
	 * Opens the name and type dialog prefilled with the current values. An empty name shows an
	 * error toast, and an unchanged name and type are ignored, so FieldsEditor only receives real
	 * changes.
	 */
	private void changeField(final int fieldId, final String oldFieldName, final FieldType oldFieldType)
	{
		showEditFieldDialog(R.string.change_field, oldFieldName, oldFieldType, new IFieldEditListener() {
			@Override
			public void onOkPressed(String fieldName, FieldType fieldType) {
				if (fieldName.length() == 0) {
					Toast.makeText(context, R.string.error_empty_name, Toast.LENGTH_LONG).show();
					return;
				}
				if (fieldName.equals(oldFieldName) && oldFieldType == fieldType) return;
				fieldsEditor.changeField(fieldId, fieldName, fieldType);
			}
		});
	}

	/**
	 * Asks for confirmation first. Cancel has no listener and just dismisses; OK forwards the id
	 * to FieldsEditor.
	 */
	private void deleteField(final int fieldId)
	{
		final DialogInterface.OnClickListener yesDeleteListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				fieldsEditor.deleteField(fieldId);
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setMessage(R.string.delete_field_question)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, yesDeleteListener);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Wraps the pen button in a vertical layout of weight 1, the remaining ninth of the row, with
	 * the button aligned to the end. A click opens the delete or change menu for this field.
	 */
	private LinearLayout createEditButton(final int fieldId, final String fieldName, final FieldType fieldType)
	{
		LinearLayout.LayoutParams buttonWholeLayoutParams = new LinearLayout.LayoutParams(
				0,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				1
		);
		LinearLayout buttonWholeLayout = new LinearLayout(context);
		buttonWholeLayout.setOrientation(LinearLayout.VERTICAL);
		buttonWholeLayout.setLayoutParams(buttonWholeLayoutParams);

		ImageButton editButton = new ImageButton(context);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);
		buttonParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
		editButton.setLayoutParams(buttonParams);
		editButton.setImageResource(R.drawable.pen);
		editButton.setContentDescription(context.getString(R.string.content_descr));
		buttonWholeLayout.addView(editButton);

		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEditDialog(fieldId, fieldName, fieldType);
			}
		});
		return buttonWholeLayout;
	}

	/**
	 * Builds a horizontal row holding the input and, when needToCreateEditButton is set, the pen
	 * button. The row is appended to mainLayout and the input is returned.
	 */
	private AutoCompleteTextView createEditView(LinearLayout mainLayout, FieldType fieldType, final int fieldId,
												final String fieldName, int autoFillCount)
	{
		LinearLayout editMainViewLayout = new LinearLayout(context);
		LinearLayout.LayoutParams editMainParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);
		editMainViewLayout.setOrientation(LinearLayout.HORIZONTAL);
		editMainViewLayout.setLayoutParams(editMainParam);
		editMainViewLayout.setWeightSum(9);

		AutoCompleteTextView fieldEditView = createInputField(fieldType, fieldId, autoFillCount);
		editMainViewLayout.addView(fieldEditView);
		if (needToCreateEditButton) editMainViewLayout.addView(createEditButton(fieldId, fieldName, fieldType));
		mainLayout.addView(editMainViewLayout);

		return fieldEditView;
	}

	/**
	 * Vertical block with the field name above the input row. This block is what addFieldView
	 * appends to the container.
	 */
	private FieldInput createNewFieldView(AdditionalField field, int autoFillCount)
	{
		LinearLayout mainLayout = new LinearLayout(context);
		LinearLayout.LayoutParams mainParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(mainParam);

		TextView fieldNameView = new TextView(context);
		fieldNameView.setText(field.getFieldName());
		mainLayout.addView(fieldNameView);

		AutoCompleteTextView fieldEditView = createEditView(mainLayout, field.getType(), field.getFieldId(),
				field.getFieldName(), autoFillCount);

		return new FieldInput(mainLayout, fieldEditView, field.getFieldId(), field);
	}

	private void showEditDialog(final int fieldId, final String fieldDescription, final FieldType fieldType)
	{
		final String[] menuItems = {
				context.getString(R.string.delete_field),
				context.getString(R.string.change_field)
		};

		AlertDialog.Builder editDialogBuilder = new AlertDialog.Builder(context)
				.setItems(menuItems, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int pos)
					{
						// Positions follow the order of menuItems: 0 deletes, 1 changes.
						if (pos == 0) deleteField(fieldId);
						else if (pos == 1) changeField(fieldId, fieldDescription, fieldType);
					}
				});
		AlertDialog editDialog = editDialogBuilder.create();
		editDialog.show();
	}

	/**
	 * Reads the current text of each input in list order. A null or empty list yields an empty
	 * result.
	 */
	public List<AdditionalFieldValue> getAdditionalValues(List<FieldInput> fieldInputs)
	{
		List<AdditionalFieldValue> additionalFieldValues = new ArrayList<>();

		if (fieldInputs == null || fieldInputs.size() == 0)
			return additionalFieldValues;

		for (FieldInput input : fieldInputs)
		{
			String fieldValue = input.getFieldInput().getText().toString();
			AdditionalField field = input.getField();
			additionalFieldValues.add(new AdditionalFieldValue(field, fieldValue));
		}

		return additionalFieldValues;
	}

	public interface IFieldEditListener
	{
		void onOkPressed(String name, FieldType fieldType);
	}

	/**
	 * Shows a name and type dialog from the field_add_dialog layout. The text radio is preselected
	 * only for FieldType.String; any other type, null included, preselects numeric. OK passes the
	 * raw name and the checked type to the listener, leaving any checks to the listener.
	 */
	public void showEditFieldDialog(int dialogTitle, String fieldNameInit, FieldType fieldTypeInit,
									final IFieldEditListener listener)
	{
		LayoutInflater inflater = (LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View addFieldView = inflater.inflate(R.layout.field_add_dialog, null);

		final EditText editTextName = addFieldView.findViewById(R.id.editTextName);
		if (fieldNameInit != null)
			editTextName.setText(fieldNameInit);

		final RadioButton radioText = addFieldView.findViewById(R.id.radioButtonTypeText);
		RadioButton radioNumeric = addFieldView.findViewById(R.id.radioButtonTypeNumeric);
		if (fieldTypeInit == FieldType.String)
			radioText.setChecked(true);
		else
			radioNumeric.setChecked(true);

		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(dialogTitle)
				.setView(addFieldView)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = editTextName.getText().toString();

						FieldType fieldType;
						if (radioText.isChecked())
							fieldType = FieldType.String;
						else
							fieldType = FieldType.Numeric;

						listener.onOkPressed(name, fieldType);
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
}
