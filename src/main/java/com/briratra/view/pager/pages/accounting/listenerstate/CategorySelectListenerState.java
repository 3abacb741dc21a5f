/*
 * Tab state for picking a single category: the ListenerStateBase hooks attach or detach the tab
 * fragment as the activity's ICategorySelectListener, with no dialog of its own. Both hooks
 * require an ICategoryMediatorActivity and an ICategorySelectListener fragment and throw
 * IllegalAccessError when either type is missing.
 */
package com.briratra.view.pager.pages.accounting.listenerstate;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.briratra.view.categories.ICategoryMediatorActivity;
import com.briratra.view.categories.ICategorySelectListener;

/**
 * Состояние, для которого зарегистрировали Activity в качестве листенера выбора категории
 * В дальнейшем состояние можно или перевести в регистрацию активити в качестве листенера, или в отключение
 */
public class CategorySelectListenerState extends ListenerStateBase {
    private ICategoryMediatorActivity getActivity(Activity activity) {
        if (!(activity instanceof ICategoryMediatorActivity)) {
            throw new IllegalAccessError("This fragment must be created only in ICategoryMediatorActivity");
        }
        return (ICategoryMediatorActivity) activity;
    }

   private ICategorySelectListener getListener(Fragment fragment) {
       if (!(fragment instanceof ICategorySelectListener)) {
           throw new IllegalAccessError("Fragment doesn't implement ICategorySelectListener");
       }
       return (ICategorySelectListener)fragment;
    }

    @Override
    protected void registerListenerInternal(Activity activity, Fragment fragment) {
        registerSelectCategoryListener(activity, getListener(fragment));
    }

    /**
     * Kept private, unlike in the multi-category state, so registration can only come through
     * registerListener and its flag check.
     */
    private void registerSelectCategoryListener(Activity activity, ICategorySelectListener listener) {
        getActivity(activity).registerCategorySelectListener(listener);
    }

    @Override
    protected void unregisterListenerInternal(Activity activity, Fragment fragment) {
        unregisterSelectCategoryListener(activity, getListener(fragment));
    }

    /**
     * Private as well; detaching goes only through unregisterListener or
     * unregisterListenerWithoutChangingState in the base class.
     */
    private void unregisterSelectCategoryListener(Activity activity, ICategorySelectListener listener) {
        getActivity(activity).unregisterCategorySelectListener(listener);
    }
}
