/*
 * Binds two text links after the parent's setup: the data-file name link and the trial or purchase
 * link. notifyMe refreshes both. It reads the root view through getView, which
 * initOpenDataFileView accepts being null.
 */
package com.briratra.view.pager.pages.accounting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briratra.R;
import com.briratra.model.data.favorite.OperationHeader;

public abstract class PageWithTextLinks<T extends OperationHeader>
        extends AccountingPageWithVarFields<T> {

    private TextView trialActivation;

    @Override
    protected void initOnViewCreated(View view, Bundle savedInstanceState) {
        super.initOnViewCreated(view, savedInstanceState);
        initOpenDataFileView(view, R.id.textViewOpenDataFile);
        trialActivation = view.findViewById(R.id.textViewGetProVersionForFree);
        initTrialActivator(trialActivation);
    }

    @Override
    public void notifyMe() {
        updateOpenDataFileLink();
        initTrialActivator(trialActivation);
    }

    protected void updateOpenDataFileLink() {
        initOpenDataFileView(getView(), R.id.textViewOpenDataFile);
    }

}
