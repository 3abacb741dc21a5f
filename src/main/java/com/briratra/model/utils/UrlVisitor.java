package com.briratra.model.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.annotation.NonNull;

public class UrlVisitor {

    public void goToPlayMarket(Context context) {
        String packageName = context.getPackageName();
        goToPlayMarket(context, packageName);
    }

    public void goToPlayMarket(Context context, String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            visitUrl(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    public void visitUrl(@NonNull Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            // The toast text is built in code rather than taken from string resources, so it is
            // not translated.
            Toast.makeText(context, String.format("Failed to visit url %s. Maybe you don't have browser for it", url),
                    Toast.LENGTH_LONG).show();
        }
    }
}
