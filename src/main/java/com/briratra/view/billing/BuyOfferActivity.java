/*
 * Shows a plan picker with monthly, yearly and full-version cards, priced from settings, and
 * returns the chosen plan to the caller as an activity result. offerBuying starts it with a fixed
 * request code, and the choice comes back as an int extra. checkBuying, given the caller's result,
 * maps that extra back to a plan and asks the IBuyingSubject to start the matching purchase unless
 * settings show it is already owned. Tapping a card only changes the selection and highlight; only
 * the buy button finishes with RESULT_OK.
 */
package com.briratra.view.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;

import com.briratra.R;
import com.briratra.model.settings.PayedSettings;
import com.briratra.view.main.BillingActivity;

public class BuyOfferActivity extends BillingActivity implements View.OnClickListener {

    /**
     * offerBuying, finishForBuy and checkBuying share this key and request code; checkBuying
     * ignores results with any other code.
     */
    private static final String PurchaseRequestKey = "purchase_request";
    private static final int BuyRequest = 1656;
    private Button buyPro;
    private CardView cardFull;
    private CardView cardMonth;
    private CardView cardYear;
    /**
     * Default choice, replaced with Yearly in onCreate.
     */
    private PurchaseRequest purchaseRequest = PurchaseRequest.Monthly;

    static public void checkBuying(PayedSettings settings, IBuyingSubject buyingSubject, int requestCode,
                                   int resultCode, Intent data) {
        // Only an OK result for BuyRequest that carries data is handled. A missing extra defaults
        // to Monthly, and an unknown value maps to null and is ignored.
        if (requestCode != BuyRequest || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        PurchaseRequest purchase = PurchaseRequest.fromValue(data.getIntExtra(PurchaseRequestKey,
                PurchaseRequest.Monthly.value));
        if (purchase == null) {
            return;
        }
        switch (purchase) {
            // Monthly is skipped once settings report bought. Yearly needs both no full-not-pro
            // mode and no active yearly subscription. Full needs only the first of these.
            case Monthly:
                if (!settings.isBought()) {
                    buyingSubject.subscribeForMonth();
                }
                break;
            case Yearly:
                if (!settings.isFullVersionModeButNotPro()) {
                    if (!settings.isYearlySubscribed()) {
                        buyingSubject.subscribeForYear();
                    }
                }
                break;
            case Full:
                if (!settings.isFullVersionModeButNotPro()) {
                    buyingSubject.buyFullVersion();
                }
                break;
        }
    }

    private void finishForBuy() {
        Intent intent = new Intent();
        // Sends the selection's int, for example 1 for Yearly, for checkBuying to decode.
        intent.putExtra(PurchaseRequestKey, purchaseRequest.value);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Routes the card's clicks to onClick and fills its price label, returning the card so its
     * highlight can be repainted later.
     */
    private CardView initPrice(int idCard, int idText, String price) {
        CardView cardView = findViewById(idCard);
        cardView.setOnClickListener(this);
        TextView textView = findViewById(idText);
        textView.setText(price);
        return cardView;
    }

    public static void offerBuying(Activity activity) {
        activity.startActivityForResult(new Intent(activity, BuyOfferActivity.class), BuyRequest);
    }

    private void setCardAccentInCase(CardView cardView, PurchaseRequest purchaseRequest) {
        // Only the selected card gets the accent colour and the rest get the theme background, so
        // repainting all three always leaves exactly one highlighted.
        if (this.purchaseRequest == purchaseRequest) {
            cardView.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
        } else {
            // Resolve the theme's background colour from its attribute
            TypedValue typedValue = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.colorBackground, typedValue, true);
            cardView.setCardBackgroundColor(typedValue.data);
        }
    }

    private void updatePurchaseRequest(PurchaseRequest purchaseRequest) {
        int messageId;
        this.purchaseRequest = purchaseRequest;
        // Yearly shows the trial label on the button and the other plans show buy; all three cards
        // are then repainted.
        if (this.purchaseRequest == PurchaseRequest.Yearly) {
            messageId = R.string.get_7day_trial;
        } else {
            messageId = R.string.buy;
        }
        buyPro.setText(messageId);
        setCardAccentInCase(cardMonth, PurchaseRequest.Monthly);
        setCardAccentInCase(cardYear, PurchaseRequest.Yearly);
        setCardAccentInCase(cardFull, PurchaseRequest.Full);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.getPro:
                finishForBuy();
                break;
            case R.id.cardMonth:
                updatePurchaseRequest(PurchaseRequest.Monthly);
                break;
            case R.id.cardYear:
                updatePurchaseRequest(PurchaseRequest.Yearly);
                break;
            case R.id.cardFull:
                updatePurchaseRequest(PurchaseRequest.Full);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_offer);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        cardMonth = initPrice(R.id.cardMonth, R.id.textViewMonthPrice,
                getSettings().getMonthlySubscriptionPrice());
        cardYear = initPrice(R.id.cardYear, R.id.textViewYearPrice,
                getSettings().getYearlySubscriptionPrice());
        cardFull = initPrice(R.id.cardFull, R.id.textViewFullPrice,
                getSettings().getFullVersionPrice());
        buyPro = findViewById(R.id.getPro);
        buyPro.setOnClickListener(this);
        // Must run after buyPro and the cards are assigned, since it updates them; Yearly starts
        // out selected.
        updatePurchaseRequest(PurchaseRequest.Yearly);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow returns RESULT_CANCELED, which checkBuying ignores.
        if (item.getItemId() == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    enum PurchaseRequest {
        Monthly(0),
        Yearly(1),
        Full(2);

        private final int value;

        PurchaseRequest(int value) {
            this.value = value;
        }

        /**
         * Linear search over the constants; any unmatched value, such as 3, returns null.
         */
        static public PurchaseRequest fromValue(int value) {
            for (PurchaseRequest v : PurchaseRequest.values()) {
                if (v.value == value) {
                    return v;
                }
            }
            return null;
        }
    }
} // class BuyOfferActivity
