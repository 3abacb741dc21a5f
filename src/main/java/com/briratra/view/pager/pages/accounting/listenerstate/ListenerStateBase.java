package com.briratra.view.pager.pages.accounting.listenerstate;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.io.Serializable;

/**
 * Базовый класс состояния вкладки, содержащего действия, когда нажали кнопку в доп. панели
 */
abstract public class ListenerStateBase implements Serializable {
    /**
     * Starts false, so registerListener does nothing until setNeedToRegisterAsListener is called;
     * the flag is serialized with the state.
     */
    private boolean needToRegisterAsListener = false;

    /**
     * Надо ли регистрировать Activity в качестве листенера для обработки результата действий вкладки, заданных в
     * классах состояний
     * @param activity точка входа в Activity
     * @param callingFragment текущий фрагмент на вкладке
     */
    public final void registerListener(Activity activity, Fragment callingFragment) {
        // Skips registration when nothing is pending, for example after unregisterListener has
        // cleared the flag.
        if (!needToRegisterAsListener) {
            return;
        }

        // вызов переопределенного метода
        registerListenerInternal(activity, callingFragment);
    }

    /**
     * Зарегистрировать Activity в качестве листенера для обработки результата действий вкладки
     * @param activity точка входа в Activity
     * @param callingFragment текущий фрагмент на вкладке
     */
    protected abstract void registerListenerInternal(Activity activity, Fragment callingFragment);

    /**
     * Задать, что нужно регистрировать Activity в качестве листенера для обработки результата действий вкладки, заданных в
     * классах состояний
     */
    public void setNeedToRegisterAsListener() {
        this.needToRegisterAsListener = true;
    }

    /**
     * Отключить Activity от листенеров для обработки результата действий вкладки, заданных в
     * классах состояний. Отключить обязательно!
     * @param activity точка входа в Activity
     * @param callingFragment текущий фрагмент на вкладке
     */
    public final void unregisterListener(Activity activity, Fragment callingFragment) {
        // The flag is cleared before the subclass call, so if that call throws, the state still
        // reads as unregistered.
        this.needToRegisterAsListener = false;

        unregisterListenerInternal(activity, callingFragment);
    }

    /**
     * Отключить Activity от листенеров для обработки результата действий вкладки, заданных в
     * классах состояний
     * @param activity точка входа в Activity
     * @param callingFragment текущий фрагмент на вкладке
     */
    protected abstract void unregisterListenerInternal(Activity activity, Fragment callingFragment);

    /**
     * Отключить Activity от листенеров для обработки результата действий вкладки, заданных в
     * классах состояний, но не переводить состояние объекта в режим false
     * @param activity точка входа в Activity
     * @param callingFragment текущий фрагмент на вкладке
     */
    public final void unregisterListenerWithoutChangingState(Activity activity, Fragment callingFragment) {
        // Keeps the flag set, so a later registerListener call will attach the activity again.
        unregisterListenerInternal(activity, callingFragment);
    }
}
