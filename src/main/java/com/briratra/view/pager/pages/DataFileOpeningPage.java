package com.briratra.view.pager.pages;

import android.content.ActivityNotFoundException;
import android.view.View;
import android.widget.TextView;

import com.briratra.R;
import com.briratra.StringHelper;
import com.briratra.view.pager.pages.accounting.SyncPage;
import com.briratra.view.pager.pages.filename.DataFileSelectDialogBuilder;
import com.briratra.view.utils.ClickableLinkBuilder;
import com.briratra.view.utils.FileViewer;

/**
 * Базовый класс для всех страниц, которые содержат ссылки организующие открытие файла данных
 */
public abstract class DataFileOpeningPage extends SyncPage {

    /**
     * Создание ссылки для открытия файла данных.
     */
    protected void initTextViewAsOpeningLink(View rootView, int textViewResourceId) {
        // The view is found by id under rootView, so the id must belong to that layout or the cast
        // and listener calls fail on null.
        TextView link = ((TextView) rootView.findViewById(textViewResourceId));
        ClickableLinkBuilder.setTextViewAsClickableLink(link);
        link.setOnClickListener(view -> showDataFileDialog());
    }

    /**
     * Открыть файл данных во внешней программе
     */
    protected void openDataFileWithExternalProgram() {
        try {
            // An ActivityNotFoundException means no installed app can open the file; only that
            // case becomes a message, other failures propagate.
            FileViewer.openDataFileWithExternalProgram(settingsService.getDataFileFullPath(), getActivity());
        } catch (ActivityNotFoundException e) {
            showMessage(StringHelper.getString(R.string.xlsxOpen_fail_message));
        }
    }

    @Override
    protected void updateAfterTask() {
    }

    /**
     * Создание диалога для выбора другого файла и его открытие
     */
    protected void showDataFileDialog() {
        // The same activity serves as both constructor arguments; getUpdatingActivity throws
        // unless it is a TabsActivity.
        DataFileSelectDialogBuilder dialogBuilder =
                new DataFileSelectDialogBuilder(getUpdatingActivity(), getUpdatingActivity());
        dialogBuilder.createDataFileDialog().show();
    }
}
