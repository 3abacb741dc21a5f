/*
 * Android pager page that shows the sale receipt held in the page state, lets the user give
 * categories to selected receipt items, and turns those items into expense operations in the data
 * file. updateWithSaleReceiptIfCan is the central refresh path: it deserializes the receipt from
 * state, refreshes the list, total, group field and buttons, restores the account that matches the
 * receipt's cash or electronic payment, and shows the receipt date. The items adapter reports
 * selection changes, deletions and content changes back through listener callbacks. Category
 * choice goes through a dialog; CategorySelectListenerState is kept in the instance bundle so the
 * page can listen again after recreation. Adding to expense runs inside a save-and-sync task and
 * then notifies the other pages.
 */
package com.briratra.view.pager.pages.accounting.salereceipt;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briratra.MofixException;
import com.briratra.R;
import com.briratra.model.data.xlsx.categories.Category;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.model.salereceipts.ReceiptSerializer;
import com.briratra.model.salereceipts.SaleReceipt;
import com.briratra.model.salereceipts.SaleReceiptInformationFinder;
import com.briratra.model.settings.TabType;
import com.briratra.view.categories.ICategorySelectListener;
import com.briratra.view.categories.expense.ExpenseCatSelectDialogWithoutBalance;
import com.briratra.view.pager.pages.accounting.AccountPage;
import com.briratra.view.pager.pages.accounting.SyncPage;
import com.briratra.view.pager.pages.accounting.listenerstate.CategorySelectListenerState;
import com.briratra.view.utils.ClickableLinkBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The page is both the category dialog's listener and the items adapter's listener, so dialog
 * results and list events all land in this class.
 */
public class SaleReceiptsPage extends AccountPage implements ICategorySelectListener, SaleReceiptsItemsAdapter.OnItemsOperationsListener {

    /**
     * Used only by getRecordFullDescription, giving day.month.year in the device's default locale.
     */
    private final SimpleDateFormat descriptionDate = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    /**
     * Bundle key for saving and restoring categorySelectListenerState across recreation.
     */
    private static final String ChangeCategoryListenerStateKey = "change_category_listener_state";

    /**
     * Null whenever the state holds no current receipt; most view updates, the date and the
     * account lookup check for this.
     */
    private SaleReceipt saleReceipt = null;

    private RecyclerView itemsList;
    private TextView totalSum;
    private Button dateButton;
    private CheckBox deleteCorrespondingOperation;
    private EditText saleReceiptGroup;
    private LinearLayout saleReceiptGroupLayout;
    private Button addToExpenseButton;
    private TextView selectCategoryButton;
    private TextView selectAllButton;
    private SaleReceiptActionPerformer actionPerformer;
    private SaleReceiptsItemsAdapter adapter;

    /**
     * Handed to the adapter; left as an empty list when the data file cannot supply expense
     * categories.
     */
    private List<Category> allExpenseCategories;

    /**
     * Created in onCreate and replaced by the copy saved in the bundle on restore, so registration
     * as category listener survives recreation.
     */
    private CategorySelectListenerState categorySelectListenerState;

    /**
     * Last category delivered by the dialog; it is applied to the items selected at that moment.
     */
    private CategoryBase selectedCategory;

    @Override
    protected int getLayoutId() {
        return R.layout.page_salereceipts;
    }

    @Override
    public int getPageId() {
        return TabType.SaleReceipts.ordinal();
    }

    @Override
    protected int getSavedAccount() {
        // The stored account depends on how the receipt was paid; see
        // getSelectedAccountDependingOnCash.
        return getSelectedAccountDependingOnCash();
    }

    @Override
    protected void saveSelectedAccount(int accountId) {
        // Writes the general sale-receipts account, then again through the overload that also
        // takes the current receipt.
        state.setSaleReceiptsAccount(accountId);
        saveSelectedAccountDependingOnCash(accountId);
    }

    @Override
    protected CharSequence getAccountDisplayText(String accountDisplayText) {
        return accountDisplayText;
    }

    @Override
    protected void initOnViewCreated(View root, Bundle savedInstanceState) {
        super.initOnViewCreated(root, savedInstanceState);

        initCategories();
        itemsList = root.findViewById(R.id.list);
        totalSum = root.findViewById(R.id.textViewTotalSum);
        deleteCorrespondingOperation = root.findViewById(R.id.checkBoxDeleteCorrespondingOperation);
        initGroupField(root);

        // Runs before initButtons so the category link's click handler finds a restored listener
        // state.
        restoreCategorySelectState(savedInstanceState);

        initButtons(root);

        // The adapter must exist before updateWithSaleReceiptIfCan, because updateViews reaches
        // updateCorrespondingOperation, which reads the adapter without a null check; initButtons
        // must also come first, since initItemsList touches selectCategoryButton.
        initRecyclerView();
        updateWithSaleReceiptIfCan();
    }

    private void initCategories() {
        try {
            // On failure the list stays non-null and empty, so the adapter can still be built.
            allExpenseCategories = dataFile.getExpenseCats();
        } catch (MofixException e) {
            allExpenseCategories = new ArrayList<>();
            e.printStackTrace();
        }
    }

    private void initGroupField(View root){
        saleReceiptGroupLayout = root.findViewById(R.id.saleReceiptGroupLayout);
        saleReceiptGroup = root.findViewById(R.id.saleReceiptGroup);
    }

    private void initButtons(View root){
        initDateButton(root);
        initAddToExpense(root);
        // updateViews returns early while this is null, so views are not refreshed before this
        // point.
        actionPerformer = new SaleReceiptActionPerformer(root, dataFile, this);

        initChangeCategoryButton(root);
        initSelectAll(root);
    }

    private void initChangeCategoryButton(View root){
        selectCategoryButton = root.findViewById(R.id.selectCategory);
        ClickableLinkBuilder.setTextViewAsClickableLink(selectCategoryButton);
        selectCategoryButton.setOnClickListener(v -> {
            // The page marks the need to listen and registers with the activity before opening the
            // dialog, so the chosen category reaches setSelectedCategory.
            categorySelectListenerState.setNeedToRegisterAsListener();
            categorySelectListenerState.registerListener(getActivity(), this);
            initiateChangingCategory();
        });
    }

    private void initiateChangingCategory(){
        ExpenseCatSelectDialogWithoutBalance sd = new ExpenseCatSelectDialogWithoutBalance();
        sd.show(getFragmentManager(), sd.getClass().getName());
    }

    private void initDateButton(View root){
        dateButton = root.findViewById(R.id.buttonDate);
        dateButton.setOnClickListener(v -> showDateDialog());
        // No receipt is loaded yet, so this shows today; updateWithSaleReceiptIfCan updates the
        // date again later.
        updateDate();
    }

    private void initRecyclerView(){
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();

        itemsList.setLayoutManager(layoutManager);
        itemsList.setItemAnimator(itemAnimator);

        initItemsList();
    }

    private void initItemsList(){
        // The receipt may still be null here; the price and quantity flags come from whether those
        // additional fields exist in the data file.
        adapter = new SaleReceiptsItemsAdapter(saleReceipt, state, getContext(), allExpenseCategories, needShowPrice(), needShowQuantity(), this);
        itemsList.setAdapter(adapter);

        // The touch helper gets its gestures from a callback that wraps the adapter, so gestures
        // act on the adapter's items.
        ItemTouchHelper.Callback callback = new SaleReceiptItemTouchCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(itemsList);

        // Nothing is selected on a fresh adapter, so the category link starts hidden.
        onItemsSelectionChanged(false);
    }

    private void updateAdapter(){
        // With no receipt the adapter keeps whatever it last showed.
        if (saleReceipt == null)
            return;
        if (adapter != null){
            adapter.updateSaleReceipt(saleReceipt, needShowPrice(), needShowQuantity());
        } else {
            initItemsList();
        }
    }

    private void initAddToExpense(final View root){
        addToExpenseButton = root.findViewById(R.id.buttonAddToExpense);
        addToExpenseButton.setOnClickListener(v -> startAddItemsToExpense());
    }

    private void startAddItemsToExpense(){
        // Adding needs at least one item with a category, so without one the user only gets a
        // message.
        if (!canAddToExpense()) {
            Toast.makeText(getContext(), R.string.sale_receipts_select_category_message, Toast.LENGTH_LONG).show();
            return;
        }

        // The addition runs as the task of a save-and-sync job; after the parent's postTask, the
        // other pages are told to update.
        doTaskAndSave(new SyncPage.TaskWithSaveAndSync(this) {
            @Override
            protected void doTask() {
                SaleReceiptsPage.this.addItemsToExpense();
            }

            @Override
            protected void postTask() {
                super.postTask();
                SaleReceiptsPage.this.notifyOthersForUpdate();
            }
        });
    }

    private void addItemsToExpense(){
        // An absent or empty receipt makes the whole addition a no-op.
        if (saleReceipt == null || saleReceipt.receiptItems.size() == 0)
            return;
        try {
            SaleReceiptOperationsSaver operationsSaver = new SaleReceiptOperationsSaver(getContext(), settingsService, dataFile);
            String splitName = saleReceiptGroup.getText().toString();
            operationsSaver.addOperations(saleReceipt, getSelectedAccount(), adapter, splitName);
            // The total and the corresponding operation id are read before
            // updateItemsAfterAddition changes the adapter's items.
            double deleteSum = saleReceipt.getTotalSum();
            int correspondingOperationToDeleteId = adapter.getCorrespondingOperationId();
            adapter.updateItemsAfterAddition(splitName);
            // Only when no items are left is the corresponding operation considered for deletion,
            // matched against the receipt's full total.
            if (adapter.getItemCount() == 0)
                deleteCorrespondingOperationIfNeeded(deleteSum, correspondingOperationToDeleteId);

            saveSelectedAccountDependingOnCash();
        } catch (MofixException e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    public void deleteCorrespondingOperationIfNeeded(double deleteSum, int correspondingOperationToDeleteId){
        // A negative id or an unchecked box leaves the expense sheet untouched.
        if (correspondingOperationToDeleteId < 0 || !deleteCorrespondingOperation.isChecked())
            return;
        try {
            AccountingRecord recordToDelete = dataFile.getRecord(FlowType.Expense, correspondingOperationToDeleteId);
            // Sums within 0.1 count as equal: a record of 150.00 against a total of 150.05 is
            // deleted, while 150.20 is kept.
            if (Math.abs(recordToDelete.getSumValue() - deleteSum) > 0.1)
                // Keep the record when its sum no longer matches the receipt total
                return;
            dataFile.getSheetExpense().deleteRecord(recordToDelete);
            // The checkbox is hidden once its operation is gone.
            deleteCorrespondingOperation.setVisibility(View.GONE);
        } catch (Exception ignored){

        }
    }

    private void initSelectAll(View root){
        selectAllButton = root.findViewById(R.id.selectAll);
        ClickableLinkBuilder.setTextViewAsClickableLink(selectAllButton);
        selectAllButton.setOnClickListener(v -> {
            // Does nothing until the list adapter exists.
            if (adapter != null)
                adapter.selectAll();
        });
    }

    protected void setCategory(CategoryBase category){
        // A null result from the dialog keeps the earlier category and leaves the items as they
        // were.
        if (category == null)
            return;
        selectedCategory = category;
        setCategoryForSelectedItems();
    }

    private void clear(){
        saleReceipt = null;
        // Resetting the state before reloading makes the refresh read the emptied state rather
        // than the old receipt.
        state.resetCurrentSaleReceipt();
        updateWithSaleReceiptIfCan();
    }

    private void saveDate(Calendar newSavedDate){
        if (saleReceipt != null) {
            // Without a receipt the picked date is not stored, so updateDate falls back to today.
            saleReceipt.setDate(newSavedDate);
        }
    }

    private void saveSelectedAccountDependingOnCash(){
        // Uses the account currently selected on the page.
        saveSelectedAccountDependingOnCash(selectedAccount);
    }

    private void saveSelectedAccountDependingOnCash(int accountId){
        state.setSaleReceiptsAccount(saleReceipt, accountId);
    }

    private String getRecordFullDescription(AccountingRecord record){
        // Produces the description, then the record date as dd.MM.yyyy, then the sum, separated by
        // commas; used in the delete checkbox text.
        return String.format("%s, %s, %s",
                record.getDescription(),
                descriptionDate.format(record.getDate().getTime()),
                record.getSum());
    }

    /////////////////////////// Show date in button, save it...
    private void updateDate(){
        Calendar savedDate = getSavedDate();
        // dateFormatter is inherited; with no receipt the button shows the current date.
        dateButton.setText(dateFormatter.format(savedDate.getTime()));
    }

    private Calendar getSavedDate(){
        return (saleReceipt == null) ? Calendar.getInstance() : saleReceipt.getDate();
    }
    /////////////////////////////////////////////////////////


    private void updateViews(){
        // Items are shown only for a receipt with at least one item; the date button and
        // select-all follow the same rule.
        boolean shouldShow = saleReceipt != null && saleReceipt.receiptItems.size() > 0;
        // Skips the refresh until initOnViewCreated has set up the list and the action performer.
        if (itemsList == null || actionPerformer == null)
            return;
        updateAdapter();
        updateCorrespondingOperation();

        dateButton.setEnabled(shouldShow);
        itemsList.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        setSaleReceiptSplitName();
        actionPerformer.updateVisibility(shouldShow);

        if (selectAllButton != null){
            selectAllButton.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        }
    }

    private void updateWithSaleReceiptIfCan(){
        // The receipt is read from state on every call, so notifyMe picks up changes written
        // elsewhere.
        saleReceipt = ReceiptSerializer.deSerialize(state.getCurrentSaleReceipt());
        updateViews();
        // Account restoration happens only when a receipt exists; otherwise the current account
        // stays.
        restoreSelectedAccountDependingOnCash();
        updateDate();
    }

    private void setSaleReceiptSplitName(){
        // The group field appears only for a receipt whose data file has the group additional
        // field.
        if (saleReceipt != null && needShowGroup()){
            saleReceiptGroupLayout.setVisibility(View.VISIBLE);
            saleReceiptGroup.setText(getSplitFullName());
        } else {
            saleReceiptGroupLayout.setVisibility(View.GONE);
        }
    }

    private boolean needShowPrice(){
        // The price, group and quantity checks each ask whether the matching additional field
        // exists in the data file.
        return SaleReceiptAdditionalFields.fieldExists(getContext(), SaleReceiptAdditionalFields.getPriceAdditionalFieldName(getContext()), dataFile);
    }

    private boolean needShowGroup(){
        return SaleReceiptAdditionalFields.fieldExists(getContext(), SaleReceiptAdditionalFields.getGroupAdditionalFieldName(getContext()), dataFile);
    }

    private boolean needShowQuantity(){
        return SaleReceiptAdditionalFields.fieldExists(getContext(), SaleReceiptAdditionalFields.getQuantityAdditionalFieldName(getContext()), dataFile);
    }

    protected List<Category> getCategories() throws MofixException {
        // Expense categories are fetched for the configured accounting period and billing day.
        return dataFile.getExpenseCats(settingsService.getAccountingPeriod(), settingsService.getBillingDay());
    }

    private void updateCorrespondingOperation(){
        int correspondingOperationId = adapter.getCorrespondingOperationId();
        // An id of zero or below hides the delete option.
        if (correspondingOperationId <= 0){
            deleteCorrespondingOperation.setVisibility(View.GONE);
            return;
        }
        AccountingRecord record = dataFile.getSheetExpense().getRecord(correspondingOperationId);
        // If no record has that id, the checkbox keeps its current visibility and text.
        if (record == null)
            return;
        deleteCorrespondingOperation.setVisibility(View.VISIBLE);
        deleteCorrespondingOperation.setText(getString(R.string.sale_receipts_delete_corresponding_op, getRecordFullDescription(record)));
    }

    private String getSplitFullName(){
        String savedSplitName = adapter.getSplitName();
        // A non-empty split name stored in the adapter wins over the generated default.
        if (savedSplitName != null && savedSplitName.length() > 0)
            return savedSplitName;
        return getDefaultName();
    }

    private String getDefaultName(){
        // Called only with a non-null receipt; an empty user falls back to the shop string, and
        // the name is built from that label and the receipt date.
        return SaleReceiptInformationFinder.getGroupFullName(saleReceipt.user.length() > 0 ? saleReceipt.user : getContext().getString(R.string.shop), saleReceipt.getDate());
    }

    private void showDateDialog(){
        Calendar savedDate = getSavedDate();
        // The listener reads the saved date again at pick time and changes only year, month and
        // day, keeping its time of day.
        DatePickerDialog dialog = new android.app.DatePickerDialog(getActivity(), (view, year, monthOfYear, dayOfMonth) -> {
            Calendar date = getSavedDate();
            date.set(Calendar.YEAR, year);
            date.set(Calendar.MONTH, monthOfYear);
            date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            saveDate(date);
            updateDate();
        }, savedDate.get(Calendar.YEAR), savedDate.get(Calendar.MONTH), savedDate.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    private int getSelectedAccountDependingOnCash(){
        if (saleReceipt == null)
            return state.getSaleReceiptsAccount();
        // Cash takes priority: cash 50 and electronic 30 picks the cash account, cash 0 and
        // electronic 120 picks the electronic account, and both zero picks the general one.
        return saleReceipt.cashTotalSum > 0 ? state.getSaleReceiptsCashAccount() :
                saleReceipt.ecashTotalSum > 0 ? state.getSaleReceiptsEcashAccount() : state.getSaleReceiptsAccount();
    }

    private void restoreSelectedAccountDependingOnCash(){
        if (saleReceipt == null)
            return;
        setSelectedAccount(getSelectedAccountDependingOnCash());
    }

    @Override
    public void setSelectedCategory(CategoryBase category) {
        // After a category is delivered the page stops listening, so later dialog results no
        // longer reach this page until the link registers it again.
        categorySelectListenerState.unregisterListener(getActivity(), this);
        setCategory(category);
    }

    private void setCategoryForSelectedItems(){
        if (adapter == null)
            return;
        adapter.setCategoryForSelectedItems(selectedCategory);
    }

    private void restoreCategorySelectState(Bundle savedInstanceState){
        if (savedInstanceState == null)
            return;
        // A bundle without saved state falls back to a fresh listener state.
        categorySelectListenerState = (CategorySelectListenerState) savedInstanceState.getSerializable(ChangeCategoryListenerStateKey);
        if (categorySelectListenerState == null)
            categorySelectListenerState = new CategorySelectListenerState();
        // Registers again after recreation, so a dialog left open before it still delivers its
        // result here.
        categorySelectListenerState.registerListener(getActivity(), this);
    }

    private boolean canAddToExpense(){
        // False while the adapter is missing, which blocks the addition.
        return adapter != null && adapter.isAnyCategorySelected();
    }

    @Override
    public void notifyMe() {
        // Called when other pages change shared data; reloads the receipt and all views.
        updateWithSaleReceiptIfCan();
    }

    ///////////////////////////////////// Lifecycle states
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh state exists before any view is created; restoreCategorySelectState may replace
        // it.
        categorySelectListenerState = new CategorySelectListenerState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so restoreCategorySelectState can re-register after recreation.
        outState.putSerializable(ChangeCategoryListenerStateKey, categorySelectListenerState);
    }

    /** Restores the category listener state and reloads the current receipt into the views. */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        restoreCategorySelectState(savedInstanceState);
        updateWithSaleReceiptIfCan();
    }
    ////////////////////////////////////////////////////////////

    @Override
    public void onItemDeleted(int itemsCount) {
        // Removing the last item discards the whole receipt and its saved state.
        if (itemsCount == 0)
            clear();
    }

    @Override
    public void onItemsSelectionChanged(boolean haveSelectedItems) {
        // initItemsList calls this right after assigning the adapter, so the guard only skips
        // calls made before that.
        if (adapter == null)
            return;
        // INVISIBLE rather than GONE keeps the link's space in the layout.
        if (haveSelectedItems)
            selectCategoryButton.setVisibility(View.VISIBLE);
        else
            selectCategoryButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSaleReceiptContentChanged(SpannableStringBuilder builder) {
        // The adapter builds the styled total text, and the page only places it in the view.
        totalSum.setText(builder);
    }
}
