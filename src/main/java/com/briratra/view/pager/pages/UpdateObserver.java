package com.briratra.view.pager.pages;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.briratra.view.pager.TabsActivity;

/**
 * Базовый класс для тех страниц, данные для которого могут меняться другими страницами.
 * Наблюдатель регистрирует себя в активити и получает уведомление о том, что данные изменились.
 */
public abstract class UpdateObserver extends Page {

    /**
     * Вызывается когда требуется уведомить класс о том, что данные изменились и их необходимо обновить.
     */
    public abstract void notifyMe();

    /**
     * Вызывается в тех случаях, когда нужно известить страницы вкладок о том,
     * что данные изменились.
     */
    protected void notifyOthersForUpdate() {
        // Only works while attached to a TabsActivity; otherwise getUpdatingActivity throws.
        getUpdatingActivity().notifyObserversForUpdate();
    }

    /**
     * Повторное открытие файла данных и обновление страницы
     */
    public void notifyWithFileReloading() {
        // The file is reopened before notifyMe so the page refreshes from the new data, not the
        // stale dataFile.
        openXlsxFile();
        notifyMe();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Registration happens after super.onAttach, when getActivity returns the host; other
        // activity types are skipped without error.
        subscribeForUpdates();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering uses getActivity after super.onDetach, so it only takes effect if the host
        // is still returned there; otherwise the activity may keep notifying this detached page.
        unsubscribeForUpdates();
    }

    protected TabsActivity getUpdatingActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof TabsActivity)
            return (TabsActivity) activity;
        else
            throw new RuntimeException("Wrong activity type. Expected TabsActivity");
    }

    /**
     * Все страницы являющиеся наблюдателями для событий должны регистрировать себя в наблюдаемой
     * активити.
     */
    private void subscribeForUpdates() {
        FragmentActivity activity = getActivity();
        if (activity instanceof TabsActivity)
            ((TabsActivity) activity).registerObserver(this);
    }

    /**
     * Снятие регистрации объекта параметра с получения уведомлений
     */
    private void unsubscribeForUpdates() {
        FragmentActivity activity = getActivity();
        if (activity instanceof TabsActivity)
            ((TabsActivity) activity).unregisterObserver(this);
    }
}
