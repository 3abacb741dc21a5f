/*
 * Covers three input helpers on the expense page: the calculator dialog, the favourite operations
 * list and description autofill. Each test drives the views directly and idles the loopers so
 * posted work finishes. Then it reads back what the helper put into the form.
 */
package com.briratra.view.pager.pages.accounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.briratra.R;
import com.briratra.view.calc.CalculatorDialog;
import com.briratra.view.pager.pages.accounting.flow.ExpensePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The calculator, favourite operations and description autofill on a money page. */
@RunWith(RobolectricTestRunner.class)
public class FormHelpersTest extends PagesTestBase {

    @Test
    public void calculatorFillsSum() {
        ExpensePage page = page(R.string.tab_expense, ExpensePage.class);
        type(page, R.id.edit_sum, "10");
        click(page, R.id.button_calc);
        View calc = activity.getSupportFragmentManager().findFragmentByTag("calc_dialog").getView();
        // Starting from 10 in the sum, the keys compute 10 × 3 + 2 = 32, and the total comes back
        // formatted as "32.00".
        for (int key : new int[]{R.id.multiply, R.id.three, R.id.addition, R.id.two, R.id.enter_total}) {
            calc.findViewById(key).performClick();
        }
        ShadowLooper.idleMainLooper();
        assertEquals("32.00", text(page, R.id.edit_sum));
    }

    @Test
    public void favouriteOperationFillsForm() {
        recordTaxi();
        // Recording the same operation twice makes it a favourite, which the test relies on.
        ExpensePage page = recordTaxi(); // twice makes it a favourite
        // The category is switched to Food first, so the final Transport check proves the
        // favourite itself restored it.
        click(page, R.id.buttonChangeCategory);
        choose("Food");
        click(page, R.id.textViewFavoriteOperations);
        ListView list = dialog().findViewById(R.id.listViewFavoriteOperations);
        // The first favourite row's sum button opens a list of amounts; "12.50" is then picked
        // from it.
        list.getAdapter().getView(0, null, list).findViewById(R.id.selectSum).performClick();
        choose("12.50");

        assertEquals("12.50", text(page, R.id.edit_sum));
        assertEquals("taxi", text(page, R.id.edit_descr));
        assertTrue(text(page, R.id.buttonChangeCategory).startsWith("Transport"));
    }

    @Test
    public void descriptionOffersPastDescriptions() {
        ExpensePage page = recordTaxi();
        ListAdapter hints = ((AutoCompleteTextView) page.getView().findViewById(R.id.edit_descr)).getAdapter();
        ((android.widget.Filterable) hints).getFilter().filter("TA");
        // The filter publishes its results through a looper, so every looper is drained before the
        // adapter is read.
        for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
        assertEquals(1, hints.getCount());
        assertEquals("taxi", hints.getItem(0));
    }
}
