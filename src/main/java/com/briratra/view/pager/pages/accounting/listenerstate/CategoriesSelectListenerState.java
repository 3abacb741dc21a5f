/*
 * Tab state for picking several categories: it opens no dialog of its own, and the two
 * ListenerStateBase hooks only attach or detach the tab fragment as the activity's
 * ICategoriesSelectListener. The activity must implement ICategoriesMediatorActivity and the
 * fragment ICategoriesSelectListener; a mismatch throws IllegalAccessError in both register and
 * unregister.
 */
package com.briratra.view.pager.pages.accounting.listenerstate;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.briratra.view.categories.multiple.ICategoriesMediatorActivity;
import com.briratra.view.categories.multiple.ICategoriesSelectListener;

/**
 * Состояние, для которого зарегистрировали Activity в качестве листенера выбора нескольких категорий
 * В дальнейшем состояние можно или перевести в регистрацию активити в качестве листенера, или в отключение
 */
public class CategoriesSelectListenerState extends ListenerStateBase {
    private ICategoriesMediatorActivity getActivity(Activity activity) {
        if (!(activity instanceof ICategoriesMediatorActivity)) {
            throw new IllegalAccessError("This fragment must be created only in ICategoriesMediatorActivity");
        }
        return (ICategoriesMediatorActivity) activity;
    }

    private ICategoriesSelectListener getListener(Fragment fragment) {
        if (!(fragment instanceof ICategoriesSelectListener)) {
            throw new IllegalAccessError("Fragment doesn't implement ICategoriesSelectListener");
        }
        return (ICategoriesSelectListener)fragment;
    }

    @Override
    protected void registerListenerInternal(Activity activity, Fragment fragment) {
        registerSelectCategoriesListener(activity, getListener(fragment));
    }

    /**
     * Public so other code can register a listener directly; this bypasses the registration flag
     * in ListenerStateBase and checks only the activity type.
     */
    public void registerSelectCategoriesListener(Activity activity, ICategoriesSelectListener listener) {
        getActivity(activity).registerCategoriesSelectListener(listener);
    }

    @Override
    protected void unregisterListenerInternal(Activity activity, Fragment fragment) {
        unregisterSelectCategoriesListener(activity, getListener(fragment));
    }

    /**
     * Also public and independent of the flag: calling it directly leaves the base class's
     * registration flag set, unlike unregisterListener.
     */
    public void unregisterSelectCategoriesListener(Activity activity, ICategoriesSelectListener listener) {
        getActivity(activity).unregisterCategoriesSelectListener(listener);
    }
}
