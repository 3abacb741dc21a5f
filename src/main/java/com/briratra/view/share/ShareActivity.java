/*
 * Shows the share page and routes its five buttons through one click handler: three pass a share
 * type to ShareHelper, one opens the VK page link from a string resource, and one calls UrlVisitor
 * to go to the store. onCreate must set the layout before subscribeButton looks buttons up by id,
 * since findViewById searches the current content view.
 */
package com.briratra.view.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.briratra.R;
import com.briratra.model.utils.UrlVisitor;
import com.briratra.view.MofixBaseActivity;

public class ShareActivity extends MofixBaseActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // Every id subscribed in onCreate has a case here; a view with an unlisted id would fall
        // through and do nothing.
        int id = v.getId();
        switch (id) {
            case R.id.buttonShareVk:
                ShareHelper.share(this, ShareHelper.ShareType.Vk);
                break;
            case R.id.buttonShareFb:
                ShareHelper.share(this, ShareHelper.ShareType.Facebook);
                break;
            case R.id.buttonShareGplus:
                ShareHelper.share(this, ShareHelper.ShareType.GPlus);
                break;
            case R.id.buttonShowVkPage:
                showVkPage();
                break;
            case R.id.buttonRate:
                rate();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_page);

        subscribeButton(R.id.buttonShareFb);
        subscribeButton(R.id.buttonShareVk);
        subscribeButton(R.id.buttonShareGplus);
        subscribeButton(R.id.buttonShowVkPage);
        subscribeButton(R.id.buttonRate);
    }

    private void goToSharePageInBrowser(String url) {
        Intent intent;
        // ACTION_VIEW with a parsed URI leaves the choice of app that opens the link to the
        // system.
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    private void rate() {
        new UrlVisitor().goToPlayMarket(this);
    }

    private void showVkPage() {
        goToSharePageInBrowser(getString(R.string.vk_page_link));
    }

    private void subscribeButton(int id) {
        findViewById(id).setOnClickListener(this);
    }
}
