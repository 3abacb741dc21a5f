/*
 * Base fragment for the pager pages: onCreateView opens the data file, builds the settings, state
 * and date helpers and a task pool, then inflates the subclass layout. Android then calls
 * onViewCreated, which hands off to initOnViewCreated, and every onResume calls update. Subclasses
 * use runTask for background work, saveFile or tryToSaveFile to write the data file after a
 * backup, and showMessage for dialogs. The host activity must implement both ICloudGatewayActivity
 * and IDataFilePresenter for the file to open.
 */
package com.briratra.view.pager.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.briratra.R;
import com.briratra.model.data.DataFileSecureOperation;
import com.briratra.model.data.IDataFile;
import com.briratra.model.data.IDataFilePresenter;
import com.briratra.model.data.backup.BackupCreator;
import com.briratra.model.data.xlsx.DataFileAccessManager;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.settings.CloudSettings;
import com.briratra.model.settings.State;
import com.briratra.model.settings.StyledSettings;
import com.briratra.model.utils.FileLogger;
import com.briratra.view.cloud.ICloudGatewayActivity;
import com.briratra.view.pager.dialog.MessageDialog;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Базовый класс для всех страниц
 */
public abstract class Page extends Fragment {
    protected IDataFile dataFile;
    protected StyledSettings settingsService;
    protected CloudSettings cloudSettings;
    protected State state;
    protected DateFormat dateFormatter;
    protected DateFormat monthDateFormatter;
    private ExecutorService taskExecutor;
    private BackupCreator backupCreator;

    /**
     * @return уникальный номер страницы
     */
    public abstract int getPageId();

    /**
     * Throws instead of returning null, so a page hosted by any other activity fails when its data
     * file is opened in onCreateView.
     */
    protected ICloudGatewayActivity getSyncActivity() {
        if (!(getActivity() instanceof ICloudGatewayActivity))
            throw new RuntimeException("The parent activity for fragment UpdateObserver must extends SyncActivity");
        return (ICloudGatewayActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Any setup failure is logged, shown as a toast and rethrown, so the fragment does not go
        // on with half-set fields.
        try {
            // The page keeps one pool of three threads for runTask across view recreation, so page
            // tasks may run concurrently.
            if (taskExecutor == null || taskExecutor.isShutdown())
                taskExecutor = Executors.newFixedThreadPool(3);
            // Runs before settingsService and the other helpers are assigned, so openXlsxFile must
            // not use them.
            openXlsxFile();

            backupCreator = new BackupCreator(getActivity());
            settingsService = new StyledSettings(getActivity());
            cloudSettings = new CloudSettings(getActivity());
            state = new State(getActivity());
            dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
            // Fixed month.year pattern, two-digit month then four-digit year, in the US locale so
            // the digits do not depend on the device locale.
            monthDateFormatter = new SimpleDateFormat("MM.yyyy", java.util.Locale.US);

        } catch (Exception e) {
            FileLogger.log(e);
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            throw e;
        }

        return inflater.inflate(getLayoutId(), null);
    }

    @Override
    public void onDestroy() {
        // shutdown lets queued tasks finish but refuses new ones; onCreateView builds a new pool
        // if the view is created again.
        if (taskExecutor != null)
            taskExecutor.shutdown();
        super.onDestroy();
    }

    public void onPageSelected() {
    }

    public void onPageDeselected() {
    }

    /**
     * Вызывается при возобновлении работы пэйджера
     */
    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the page every time it comes back to the foreground, not only on first show.
        update();
    }

    protected abstract int getLayoutId();

    /**
     * Вызывается после создания всех виджетов на экране пэйджера.
     * Переопределенный метод должен как правило содержать установку логики кнопок
     * и постановку обновляющей задачи на интерфейсный поток
     */
    protected abstract void initOnViewCreated(View view, Bundle savedInstanceState);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Exceptions from subclass setup are printed and swallowed, so the page stays visible even
        // if some widgets were not wired.
        try {
            initOnViewCreated(view, savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Метод открывает файл xlsx и инициализирует источник данных страницы
     */
    protected void openXlsxFile() {
        DataFileAccessManager accessManager = new DataFileAccessManager(getActivity());
        IDataFilePresenter presenter = (IDataFilePresenter) getActivity();
        // The activity is cast to IDataFilePresenter, so any other host throws ClassCastException
        // here; the opened file is wrapped in DataFileSecureOperation before the page uses it.
        dataFile = new DataFileSecureOperation(accessManager.openOrRestore(presenter, getSyncActivity(), null));
    }

    /**
     * Сохранение файла данных и создание его резервной копии
     *
     * @throws IOException
     */
    protected void saveFile() throws IOException, XlsxException {
        // The backup is made first; if it throws, the data file is not saved.
        backupCreator.makeBackup();
        dataFile.saveAndUpdate(getActivity());
    }

    /**
     * Needs onCreateView to have created the pool; before that the executor field is still null.
     */
    protected void runTask(Runnable task) {
        taskExecutor.execute(task);
    }

    /**
     * Обновление страницы
     */
    protected abstract void update();

    protected void showMessage(String message) {
        DialogFragment dlg = MessageDialog.createDialog(message);
        // Every message dialog uses the same fragment tag.
        dlg.show(getFragmentManager(), "message_dialog");
    }

    /**
     * Попытка сохранить данные.
     * В случае неудачи выводится на экран сообщение об ошибке
     *
     * @return true если файл сохранен
     */
    protected boolean tryToSaveFile() {
        // Only IOException and XlsxException are turned into toasts and false; any other exception
        // still reaches the caller.
        try {
            saveFile();
            return true;
        } catch (IOException e) {
            Toast.makeText(getActivity(), R.string.error_ioerror, Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return false;
        } catch (XlsxException e) {
            Toast.makeText(getActivity(), R.string.error_file_format_error, Toast.LENGTH_LONG).show();
            return false;
        }
    }
}
