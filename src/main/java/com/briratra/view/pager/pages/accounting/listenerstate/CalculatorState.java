/*
 * Tab state for the calculator: showDialog opens a calculator for an EditText, and the two hooks
 * connect or disconnect the tab fragment as the activity's calculator result listener.
 * Registration runs only when ListenerStateBase has been told to register; each hook requires an
 * ICalcCommunicationActivity and an ICalculatorResultListener fragment and throws
 * IllegalAccessError otherwise.
 */
package com.briratra.view.pager.pages.accounting.listenerstate;

import android.app.Activity;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.briratra.view.calc.CalculatorDialog;
import com.briratra.view.calc.CalculatorManager;
import com.briratra.view.calc.ICalcCommunicationActivity;
import com.briratra.view.calc.ICalculatorResultListener;

import java.io.Serializable;

/**
 * Состояние, для которого отобразили калькулятор и для которого зарегистрировали Activity в качестве листенера
 * В дальнейшем состояние можно или перевести в регистрацию активити в качестве листенера, или в отключение
 */
public class CalculatorState extends ListenerStateBase implements Serializable {
    private ICalcCommunicationActivity getActivity(Activity activity) {
        if (!(activity instanceof ICalcCommunicationActivity)) {
            throw new IllegalAccessError("This fragment must be created only in ICalcCommunicationActivity");
        }
        return (ICalcCommunicationActivity)activity;
    }

    private ICalculatorResultListener getListener(Fragment fragment) {
        if (!(fragment instanceof ICalculatorResultListener)) {
            throw new IllegalAccessError("Fragment doesn't implement ICalculatorResultListener");
        }
        return (ICalculatorResultListener)fragment;
    }

    @Override
    protected void registerListenerInternal(Activity activity, Fragment fragment) {
        // The activity is cast before the fragment, because the receiver is evaluated before the
        // argument, so a wrong activity type is reported first.
        getActivity(activity).registerCalcResultListener(getListener(fragment));
    }

    public void showDialog(Activity activity, FragmentManager fragmentManager, EditText editText) {
        // A new CalculatorManager is built on every call from the given activity and fragment
        // manager, and the EditText is handed to it together with a fresh CalculatorDialog.
        CalculatorManager calculatorManager = new CalculatorManager(activity, fragmentManager);
        calculatorManager.showCalculatorDialog(new CalculatorDialog(), editText);
    }

    @Override
    protected void unregisterListenerInternal(Activity activity, Fragment fragment) {
        getActivity(activity).unregisterCalcResultListener(getListener(fragment));
    }
}
