/*
 * Builds share actions in two ways. share(Context, ShareType) maps each network to a string
 * resource holding an address and opens it through UrlVisitor. shareWith builds a plain-text
 * ACTION_SEND intent and shows the system chooser. The text it sends is the share URL with an hl
 * query parameter set to the data file language.
 */
package com.briratra.view.share;

import android.content.Context;
import android.content.Intent;

import com.briratra.R;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.utils.UrlVisitor;

public class ShareHelper {

  public enum ShareType {
    Vk,
    Facebook,
    GPlus
  }

  private static Intent createShareIntent(Context context) {
    Intent shareIntent = new Intent();
    shareIntent.setAction(Intent.ACTION_SEND);
    shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_text));
    shareIntent.putExtra(Intent.EXTRA_TEXT,
            context.getString(R.string.share_url) + "?hl=" + DataFile.getLanguage(context));
    shareIntent.setType("text/plain");
    return shareIntent;
  }

  /**
   * The resource holds the address to open.
   */
  private static void share(Context context, int urlResId) {
    new UrlVisitor().visitUrl(context, context.getString(urlResId));
  }

  public static void share(Context context, ShareType shareType) {
    switch (shareType) {
      case Vk:
        share(context, R.string.activate_trial_share_vk_url);
        break;
      case Facebook:
        share(context, R.string.activate_trial_share_fb_url);
        break;
      case GPlus:
        share(context, R.string.activate_trial_share_google_url);
        break;
    }
  }

  public static void shareWith(Context context) {
    context.startActivity(Intent.createChooser(createShareIntent(context),
            context.getString(R.string.share_with)));
  }
}
