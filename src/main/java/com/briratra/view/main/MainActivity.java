/*
 * Hosts the tabbed main screen and acts as the hub that its dialogs and fragments talk through.
 * Each of five listener slots holds one registered receiver, and the matching set method forwards
 * a chosen category, list of categories, account, list of accounts or calculator value to it, or
 * drops the value when the slot is empty. On creation it requires mounted external storage and may
 * then start a background version check, whose purchase result arrives through savePurchase. Every
 * start runs the package and rating checks, every resume asks for the password again, and the
 * static weak instance lets other code refresh the tabs without keeping the activity alive.
 */
package com.briratra.view.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import com.briratra.R;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.categories.CategoryBase;
import com.briratra.model.settings.ApplicationInfo;
import com.briratra.model.settings.IPasswordCheckResultListener;
import com.briratra.model.settings.PasswordChecker;
import com.briratra.model.utils.UrlVisitor;
import com.briratra.model.version.AsyncVersionChecker;
import com.briratra.model.version.IUpdateVersionObserver;
import com.briratra.model.version.VersionCheckerManager;
import com.briratra.view.accounts.IAccountMediatorActivity;
import com.briratra.view.accounts.IAccountSelectListener;
import com.briratra.view.accounts.IAccountsMediatorActivity;
import com.briratra.view.accounts.IAccountsSelectListener;
import com.briratra.view.calc.ICalcCommunicationActivity;
import com.briratra.view.calc.ICalculatorResultListener;
import com.briratra.view.categories.ICategoryMediatorActivity;
import com.briratra.view.categories.ICategorySelectListener;
import com.briratra.view.categories.multiple.ICategoriesMediatorActivity;
import com.briratra.view.categories.multiple.ICategoriesSelectListener;
import com.briratra.view.settings.SettingsActivity;
import com.briratra.view.social.SocialDialogsManager;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Основная форма приложения
 */
public class MainActivity extends EventsTabActivity
		implements
		ICalcCommunicationActivity,
		ICategoryMediatorActivity,
		ICategoriesMediatorActivity,
		IAccountMediatorActivity,
		IAccountsMediatorActivity,
		IPasswordCheckResultListener,
		IUpdateVersionObserver {

	private ICategorySelectListener currentCategorySelectListener;
	private ICategoriesSelectListener categoriesSelectListener;
	private ICalculatorResultListener currentCalcResultListener;
	private IAccountSelectListener currentAccountSelectListener;
	private IAccountsSelectListener currentAccountsSelectListener;
	private VersionCheckerManager versionCheckerManager;

	/**
	 * Set in onCreate. Because the reference is weak, a destroyed activity can be collected, so
	 * tryUpdateTabs has to handle get() returning null.
	 */
	private static WeakReference<MainActivity> instance;
	private PasswordChecker passwordChecker;
	private SocialDialogsManager dialogsManager;
	
	/**
	 * Refreshes the tabs of the live activity from code that holds no reference to it. When the
	 * referenced activity has been collected, nothing happens.
	 */
	public static void tryUpdateTabs() {
		MainActivity mainActivity = instance.get();
		if (mainActivity != null)
			mainActivity.onFileUpdated();
	}

	@Override
	protected void initOnCreating() {
		dialogsManager = new SocialDialogsManager(this);
		// Without mounted external storage the activity shows an error and finishes. The early
		// return leaves versionCheckerManager unset and skips the version check.
		String externalStorageState = Environment.getExternalStorageState();
		if (!externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, R.string.error_no_sd_card, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		versionCheckerManager = new VersionCheckerManager(this);
		checkNewVersionIfNeeded();
	}

	/**
	 * Hands the update offer to the manager, which shows it through the support fragment manager.
	 * The arguments are passed as changes first and message second, the reverse of this method's
	 * parameter order.
	 */
	public void showMessage(String message, String changes) {
		versionCheckerManager.offerUpdate(getSupportFragmentManager(), changes, message);
	}

	@Override
	public void onWrongPassword(){

	}

	@Override
	public void onCorrectPassword(){

	}

	@Override
	public void notifyInProgress() {

	}

	@Override
	public void notifyError() {

	}

	/**
	 * Cancelling the password prompt finishes the activity. The other password and progress
	 * callbacks above do nothing.
	 */
	@Override
	public void onCancel(){
		finish();
	}

	/**
	 * The manager decides whether a check is due; when it is not, no thread is started.
	 */
	private void checkNewVersionIfNeeded(){
		if (!versionCheckerManager.needToCheck())
			return;
		checkNewVersion();
	}

	private void checkNewVersion(){
		// The check runs on its own thread so it does not block the UI thread. This activity is
		// passed as three of the checker's four arguments, beside the data file language.
		try {
			Thread thread = new Thread(new AsyncVersionChecker(
					this,
					this,
					DataFile.getLanguage(this),
					this));
			thread.start();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The weak instance is registered only after super.onCreate has returned.
		instance = new WeakReference<>(this);
		DataFile.updateWidgets(this);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		MenuItem helpMenuItem = menu.findItem(R.id.menu_help);
		// The help item is set up for whichever tab is currently selected.
		HelpMenuInitializer.initMenuItem(this, helpMenuItem, getSelectedTab());
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_help:
			goToHelp();
			return true;
		case R.id.menu_settings:
			launchPreferenceActivity();
			return true;
		case R.id.menu_share:
			launchShareActivity();
			return true;
		}
		// Ids other than help, settings and share fall through to the base class.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume(){
		super.onResume();
		// A new checker is made on every resume, so the password is demanded again each time the
		// activity comes back, whenever the checker decides that one is needed.
		passwordChecker = new PasswordChecker(this, this);
		passwordChecker.demandPasswordIfNeeded();
	}

	@Override
	protected void onStart(){
		super.onStart();
		VersionsManager versionsManager = new VersionsManager(this);
		// Both package checks run on every start. The installer warning needs two things: the pro
		// edition not installed from Google Play, and ApplicationInfo still asking for the
		// installation check.
		if (versionsManager.versionIsConflicts())
			showMessage(R.string.conflict_version_message);
		if (versionsManager.isProAndInstalledNotFromGooglePlay())
			if (ApplicationInfo.needCheckInstallation())
				showMessage(R.string.not_from_gplay_warning);
		// The rate and social dialogs are each asked to show themselves; their own handlers decide
		// whether anything appears.
		stateEventsHandler.showRateMessageIfNeeded();
		dialogsManager.showNeededSocialDialog();
	}

	/**
	 * Both purchase strings are stored in settings before observers are notified, so observers
	 * read the new values.
	 */
	private void setPurchase(String purchaseFromServer, String purchaseMessage){
		getSettings().setPurchaseFromServer(purchaseFromServer);
		getSettings().setPurchaseMessage(purchaseMessage);
		notifyObserversForUpdate();
	}

	/**
	 * Each slot holds one listener, and registering replaces any earlier one; the same holds for
	 * every register method below.
	 */
	@Override
	public void registerCategorySelectListener(ICategorySelectListener listener) {
		currentCategorySelectListener = listener;
	}

	/**
	 * Clears the slot whatever listener is passed, because the parameter is never compared; the
	 * other unregister methods behave the same way.
	 */
	@Override
	public void unregisterCategorySelectListener(ICategorySelectListener listener) {
		currentCategorySelectListener = null;
	}

	/**
	 * Forwards to the single registered listener. With none registered, the selection is dropped.
	 */
	@Override
	public void setSelectedCategory(CategoryBase category) {
		if (currentCategorySelectListener != null)
			currentCategorySelectListener.setSelectedCategory(category);
	}

	@Override
	public void registerCategoriesSelectListener(ICategoriesSelectListener listener) {
		categoriesSelectListener = listener;
	}

	@Override
	public void unregisterCategoriesSelectListener(ICategoriesSelectListener listener) {
		categoriesSelectListener = null;
	}

	@Override
	public void setSelectedCategories(List<CategoryBase> categories) {
		if (categoriesSelectListener != null)
			categoriesSelectListener.setSelectedCategories(categories);
	}

	@Override
	public void registerCalcResultListener(ICalculatorResultListener listener) {
		currentCalcResultListener = listener;
	}

	@Override
	public void unregisterCalcResultListener(ICalculatorResultListener listener) {
		currentCalcResultListener = null;
	}

	@Override
	public void setCalculatedResult(double value) {
		if (currentCalcResultListener != null)
			currentCalcResultListener.setCalculatedResult(value);
	}

	@Override
	public void registerAccountSelectListener(IAccountSelectListener listener) {
		currentAccountSelectListener = listener;
	}

	@Override
	public void unregisterAccountSelectListener(IAccountSelectListener listener) {
		currentAccountSelectListener = null;
	}

	@Override
	public void setDialogSelectedAccount(int position) {
		if (currentAccountSelectListener != null)
			currentAccountSelectListener.setDialogSelectedAccount(position);
	}

	@Override
	public void registerAccountsSelectListener(IAccountsSelectListener listener) {
		currentAccountsSelectListener = listener;
	}

	@Override
	public void unregisterAccountsSelectListener(IAccountsSelectListener listener) {
		currentAccountsSelectListener = null;
	}

	@Override
	public void setDialogSelectedAccounts(List<Integer> positions) {
		if (currentAccountsSelectListener != null)
			currentAccountsSelectListener.setDialogSelectedAccounts(positions);
	}

	/**
	 * открывает ссылку, закодированную в Base64
	 */
	private void launchShareActivity(){
		byte[] decode = Base64.decode("aHR0cHM6Ly90Lm1lL2FsZXhzdHJhbm5pa2xpdGU=", Base64.DEFAULT);
		Uri uri = Uri.parse(new String(decode));
		Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	private void goToHelp() {
		String link = HelpMenuInitializer.getLink(this, getSelectedTab());
		// An empty link from HelpMenuInitializer opens nothing.
		if (link.length() == 0)
			return;
		new UrlVisitor().visitUrl(this, link);
	}

	private void launchPreferenceActivity(){
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction
			fragmentTransaction) {
		super.onTabSelected(tab, fragmentTransaction);
		// Forces onCreateOptionsMenu to run again so the help item matches the newly selected tab.
		invalidateOptionsMenu();		
	}

	@Override
	public void savePurchase(String purchaseFromServer, String purchaseMessage) {
		// The manager is told first that a server purchase arrived; setPurchase then saves the
		// values and notifies observers.
		versionCheckerManager.onPurchaseFromServerReceived();
		setPurchase(purchaseFromServer, purchaseMessage);

	}
}
