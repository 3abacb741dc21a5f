/*
 * Connects the history date controls to HistoryPage. The begin-date and end-date buttons open the
 * page's date dialogs, and the previous and next buttons step the period back or forward.
 * setHistoryButtons switches which controls are visible: a custom period shows the end-date picker
 * and hides stepping, and every other period does the reverse. All views are looked up in the
 * constructor, so the given root view must contain every referenced id.
 */
package com.briratra.view.pager.pages.accounting.history;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.briratra.R;
import com.briratra.model.history.PeriodType;

class HistoryDatesButtonsManager {
    private final HistoryPage page;
    /**
     * Visibility is switched on these containers, not on the buttons inside them.
     */
    private LinearLayout nextButtonContainer;
    private LinearLayout prevButtonContainer;
    private LinearLayout periodEndButtonContainer;
    private Button periodBeginButton;
    private Button periodEndButton;

    HistoryDatesButtonsManager(HistoryPage page, View view) {
        this.page = page;
        initButtons(view);
    }

    private void hideButton(LinearLayout container) {
        container.setVisibility(View.GONE);
    }

    /**
     * The previous and next buttons are not stored; only their containers are kept, because only
     * their visibility changes later.
     */
    private void initButtons(View view) {
        periodBeginButton = view.findViewById(R.id.history_button_date);
        periodBeginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page.showChangePeriodBeginDialog();
            }
        });
        periodEndButton = view.findViewById(R.id.history_button_end_date);
        periodEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page.showChangePeriodEndDialog();
            }
        });
        periodEndButtonContainer = view.findViewById(R.id.history_button_end_date_container);
        view.findViewById(R.id.history_button_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page.decrementDate();
            }
        });
        prevButtonContainer = view.findViewById(R.id.history_button_prev_container);
        view.findViewById(R.id.history_button_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page.incrementDate();
            }
        });
        nextButtonContainer = view.findViewById(R.id.history_button_next_container);
    }

    private void showButton(LinearLayout container) {
        container.setVisibility(View.VISIBLE);
    }

    /**
     * For Custom, previous and next become GONE (taking no layout space) and the end-date
     * container becomes VISIBLE. Day, week, month and year give the opposite layout.
     */
    void setHistoryButtons(PeriodType periodType) {
        if (periodType == PeriodType.Custom) {
            hideButton(prevButtonContainer);
            hideButton(nextButtonContainer);
            showButton(periodEndButtonContainer);
        } else {
            hideButton(periodEndButtonContainer);
            showButton(prevButtonContainer);
            showButton(nextButtonContainer);
        }
    }

    /**
     * Sets the label only; the caller formats the date text.
     */
    void setPeriodBeginButtonText(String text) {
        periodBeginButton.setText(text);
    }

    void setPeriodEndButtonText(String text) {
        periodEndButton.setText(text);
    }
}
