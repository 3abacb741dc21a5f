/*
 * Shows a calculator keypad dialog whose buttons build an Equation, echo it into a text field, and
 * pass the evaluated result to the hosting activity. Each key handler edits the shared equation
 * and redraws the display under one lock. This matters because long-pressing delete starts a
 * background thread that keeps removing symbols until the finger lifts or the view is destroyed.
 * The equation survives recreation through the saved-state bundle. The exception is when
 * noNeedToRestoreDataEveryTime was called before showing: one restore is then skipped, and a
 * number from setInitialNumber is shown instead. Enter-total evaluates, hands the value to the
 * activity as ICalculatorResultListener, and dismisses.
 */
package com.briratra.view.calc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.briratra.R;
import com.briratra.model.settings.StyledSettings;
import com.briratra.model.utils.NumberCorrector;
import com.briratra.view.calc.core.Equation;
import com.briratra.view.pager.pages.accounting.ColoredViewer;

public class CalculatorDialog extends DialogFragment {

    /**
     * Bundle key under which the equation is saved in onSaveInstanceState and read back in
     * onViewStateRestored.
     */
    private String savedEquationKey = "equation";
    /**
     * Zero means no initial number was given, so displayInitialNumber leaves the equation
     * untouched.
     */
    private double initialNumber = 0d;
    private EditText calcDialogDisplay;
    private Equation equation;
    private ICalculatorResultListener resultListener;
    /**
     * Monitor shared by the UI-thread handlers and RemoveSymbolsTask around every equation edit
     * and display refresh.
     */
    private final Object lock = new Object();
    /**
     * Set by a long press on delete and cleared on finger release, cancel or view destruction;
     * RemoveSymbolsTask loops while it is true.
     */
    private volatile boolean needToRemove = false;
    /**
     * One-shot switch: when false, the next onViewStateRestored keeps the current equation and
     * then sets it back to true.
     */
    private boolean needToRestoreOldData = true;

    private Button enterTotal;
    private Button delLast;
    private Button openBracket;
    private Button closeBracket;
    private Button decimal;
    private Button one;
    private Button two;
    private Button three;
    private Button four;
    private Button five;
    private Button six;
    private Button seven;
    private Button eight;
    private Button nine;
    private Button zero;
    private Button equals;
    private Button division;
    private Button addition;
    private Button subtract;
    private Button multiply;

    /**
     * Starts a fresh equation and makes the next onViewStateRestored skip loading the saved one,
     * so a number passed in through setInitialNumber is not overwritten.
     */
    public void noNeedToRestoreDataEveryTime(){
        needToRestoreOldData = false;
        equation = new Equation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title is tinted with the text color read from the current theme through a spannable
        // string.
        StyledSettings styledSettings = new StyledSettings(getContext());
        ColoredViewer coloredViewer = new ColoredViewer(getContext());
        String title = getContext().getString(R.string.calculator_title);
        int titleTextColor = styledSettings.getThemeAttributeValue(R.attr.text_color, R.color.text_for_dark);
        getDialog().setTitle(coloredViewer.getSpannableString(title, titleTextColor));
        View v = inflater.inflate(R.layout.calculator_dialog, null);
        initLayout(v);
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole equation is stored with putSerializable, so it has to remain Serializable for
        // the typed expression to survive recreation.
        outState.putSerializable(savedEquationKey, equation);
    }

    @Override
    public void onDestroyView() {
        // Clearing the flag lets a running RemoveSymbolsTask exit at its next loop check.
        setNeedToRemove(false);
        super.onDestroyView();
    }

    private boolean needToRemove(){
        synchronized (lock){
            return needToRemove;
        }
    }

    private void setNeedToRemove(boolean newValue){
        synchronized (lock){
            needToRemove = newValue;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The fragment lifecycle calls this before onViewStateRestored, so a restore that is not
        // skipped replaces the initial number on the display.
        displayInitialNumber();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (needToRestoreOldData) {
            try {
                // A null bundle, as on a first show, makes this throw NullPointerException, which
                // falls back to an empty equation.
                equation = (Equation) savedInstanceState.getSerializable(savedEquationKey);
            } catch (NullPointerException e) {
                equation = new Equation();
            }
            calcDialogDisplay.setText(equation.toString());
        }
        // Re-arms restoring, so only the single restore after noNeedToRestoreDataEveryTime is
        // skipped.
        needToRestoreOldData = true;
    }

    private void initLayout(View v) {
        // Keeps an equation already created by noNeedToRestoreDataEveryTime; otherwise starts with
        // an empty one.
        if (equation == null) {
            equation = new Equation();
        }
        calcDialogDisplay = (EditText) v.findViewById(R.id.editText1);
        enterTotal = (Button) v.findViewById(R.id.enter_total);
        delLast = (Button) v.findViewById(R.id.del_last);
        zero = (Button) v.findViewById(R.id.zero);
        one = (Button) v.findViewById(R.id.one);
        two = (Button) v.findViewById(R.id.two);
        three = (Button) v.findViewById(R.id.three);
        four = (Button) v.findViewById(R.id.four);
        five = (Button) v.findViewById(R.id.five);
        six = (Button) v.findViewById(R.id.six);
        seven = (Button) v.findViewById(R.id.seven);
        eight = (Button) v.findViewById(R.id.eight);
        nine = (Button) v.findViewById(R.id.nine);
        multiply = (Button) v.findViewById(R.id.multiply);
        division = (Button) v.findViewById(R.id.division);
        addition = (Button) v.findViewById(R.id.addition);
        subtract = (Button) v.findViewById(R.id.subtract);
        decimal = (Button) v.findViewById(R.id.decimal);
        equals = (Button) v.findViewById(R.id.equals);
        openBracket = (Button) v.findViewById(R.id.leftbrack);
        closeBracket = (Button) v.findViewById(R.id.rightbrack);
        registerListeners();
    }

    private void registerListeners() {
        openBracket.setOnClickListener(new UpdateDisplayClickListener() {
            @Override
            protected void editEquation() {
                equation.addOpeningBracket();
            }
        });
        closeBracket.setOnClickListener(new UpdateDisplayClickListener() {
            @Override
            protected void editEquation() {
                equation.addClosingBracket();
            }
        });
        enterTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If evaluation fails, calculateAndSaveResult shows a toast and returns 0, and
                // that 0 is still sent before the dialog closes.
                double calcResult = calculateAndSaveResult();
                resultListener.setCalculatedResult(calcResult);
                dismiss();
            }
        });
        initDelButton();
        zero.setOnClickListener(new UpdateDisplayClickListener() {
            @Override
            protected void editEquation() {
                equation.addZero();
            }
        });
        one.setOnClickListener(new UpdateDisplayClickListener() {
            @Override
            protected void editEquation() {
                equation.addOne();
            }
        });
        two.setOnClickListener(new UpdateDisplayClickListener() {
            @Override
            protected void editEquation() {
                equation.addTwo();
            }
        });
        three.setOnClickListener(new UpdateDisplayClickListener() {
            @Override
            protected void editEquation() {
                equation.addThree();
            }
        });
        four.setOnClickListener(new UpdateDisplayClickListener() {
            @Override
            protected void editEquation() {
                equation.addFour();
            }
        });
        five.setOnClickListener(new UpdateDisplayClickListener() {
            @Override
            protected void editEquation() {
                equation.addFive();
            }
        });
        six.setOnClickListener(new UpdateDisplayClickListener() {
            @Override
            protected void editEquation() {
                equation.addSix();
            }
        });
        seven.setOnClickListener(new UpdateDisplayClickListener() {
            @Override
            protected void editEquation() {
                equation.addSeven();
            }
        });
        eight.setOnClickListener(new UpdateDisplayClickListener() {
            @Override
            protected void editEquation() {
                equation.addEight();
            }
        });
        nine.setOnClickListener(new UpdateDisplayClickListener() {
            @Override
            protected void editEquation() {
                equation.addNine();
            }
        });
        division.setOnClickListener(new UpdateDisplayClickListener() {
            @Override
            protected void editEquation() {
                equation.addDivide();
            }
        });
        multiply.setOnClickListener(new UpdateDisplayClickListener() {
            @Override
            protected void editEquation() {
                equation.addMultiply();
            }
        });
        subtract.setOnClickListener(new UpdateDisplayClickListener() {
            @Override
            protected void editEquation() {
                equation.addMinus();
            }
        });
        addition.setOnClickListener(new UpdateDisplayClickListener() {
            @Override
            protected void editEquation() {
                equation.addPlus();
            }
        });
        decimal.setOnClickListener(new UpdateDisplayClickListener() {
            @Override
            protected void editEquation() {
                equation.addDecimalPoint();
            }
        });
        equals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike enter-total, equals keeps the dialog open and shows the equation reset to
                // the result, so typing continues from it.
                calculateAndSaveResult();
                synchronized (lock) {
                    calcDialogDisplay.setText(equation.toString());
                }
            }
        });
    }

    private void initDelButton() {
        delLast.setOnClickListener(new UpdateDisplayClickListener() {
            @Override
            protected void editEquation() {
                equation.removeLast();
            }
        });
        delLast.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The flag must be set before the thread starts; otherwise the first loop check
                // would see false and the thread would end at once.
                setNeedToRemove(true);
                new Thread(new RemoveSymbolsTask()).start();
                return false;
            }
        });
        // Returns false so click and long-click handling still happen; ACTION_UP or ACTION_CANCEL is
        // what stops the repeated deletion.
        delLast.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setNeedToRemove(false);
                }
                return false;
            }
        });
    }

    private double calculateAndSaveResult(){
        // Throws IllegalAccessError when the host activity does not implement
        // ICalculatorResultListener, and this happens even for the equals button, which never uses
        // the listener.
        getCalcResultListener();
        double calcResult;
        synchronized (lock) {
            try {
                double endResult = equation.evaluate();
                endResult = NumberCorrector.correct(endResult);
                // Replacing the expression with its corrected value lets later keys continue from
                // the result; for example, evaluating 2+3 leaves an equation reset to 5.
                equation.reset(endResult);
                calcResult = endResult;
            } catch (IllegalArgumentException | ClassCastException ex) {
                Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
                calcResult = 0;
            }
        }
        return calcResult;
    }

    /**
     * Changes the equation off the UI thread and posts each display update back to it. Stops
     * when needToRemove turns false or the dialog has no activity.
     */
    private class RemoveSymbolsTask implements Runnable {
        @Override
        public void run() {
            // Each pass deletes one symbol and then sleeps 100 ms, so holding delete removes about
            // ten symbols per second.
            while (needToRemove()) {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    break;
                }
                synchronized (lock) {
                    equation.removeLast();
                }
                // The EditText may only be changed on the UI thread, so the refresh is posted
                // there, and it locks again because the equation can change before the post runs.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            calcDialogDisplay.setText(equation.toString());
                        }
                    }
                });
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void getCalcResultListener(){
        // The listener is looked up from the current activity on every calculation, so a recreated
        // activity is picked up.
        if (getActivity() instanceof ICalculatorResultListener){
            resultListener = (ICalculatorResultListener) getActivity();
        } else {
            throw new IllegalAccessError("Calc dialog must be called only from ICalculatorResultListener");
        }
    }

    private void displayInitialNumber(){
        // An initial value of exactly 0 is treated as no number at all.
        if (initialNumber == 0d){
            return;
        }
        equation.reset(initialNumber);
        calcDialogDisplay.setText(equation.toString());
    }

    /**
     * Subclasses supply only the equation edit; the edit and the refresh run in one locked block,
     * so the delete thread cannot change the equation between them.
     */
    abstract class UpdateDisplayClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            synchronized (lock) {
                editEquation();
                calcDialogDisplay.setText(equation.toString());
            }
        }
        protected abstract void editEquation();
    }

    /**
     * Must be called before the view is created for displayInitialNumber to show it.
     */
    public void setInitialNumber(double initialNumber) {
        this.initialNumber = initialNumber;
    }
}
