/*
 * Opens a file path in another app through a content URI from the app's FileProvider, with read
 * permission granted. The type is the xlsx MIME type when the platform knows that extension, and
 * any type otherwise.
 */
package com.briratra.view.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileViewer {

	public static void openDataFileWithExternalProgram(String filePath, Context context) throws ActivityNotFoundException {
		MimeTypeMap map = MimeTypeMap.getSingleton();
		String mimeType = map.getMimeTypeFromExtension("xlsx");
		if (mimeType == null) {
			mimeType = "*/*";
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		File file = new File(filePath);
		Uri uri;
		// The authority is the package name plus .mofix.provider and must match a declared
		// provider, or getUriForFile throws; if no app handles the intent,
		// ActivityNotFoundException reaches the caller.
		uri = FileProvider.getUriForFile(context, context.getApplicationContext()
				.getPackageName() + ".mofix.provider", file);
		intent.setDataAndType(uri, mimeType);
		context.startActivity(intent);
	}

}
