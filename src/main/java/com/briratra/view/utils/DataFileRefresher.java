/*
 * Reloads the data file and refreshes widgets, reporting success as a boolean. Without storage
 * permission it returns false without a message. An IOException or XlsxException during reload
 * shows a toast matching the failure and also returns false.
 */
package com.briratra.view.utils;

import android.content.Context;
import android.widget.Toast;

import com.briratra.R;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.view.main.PermissionsChecker;

import java.io.IOException;

public class DataFileRefresher {

	public static boolean refresh(Context context) {
		if (!PermissionsChecker.canAccessToStorage()) {
			return false;
		}
		try {
			DataFile.reloadFileAndUpdateWidgets(context);
			return true;
		} catch (IOException e) {
			Toast.makeText(context, R.string.error_ioerror, Toast.LENGTH_LONG).show();
			e.printStackTrace();
			return false;
		} catch (XlsxException e) {
			Toast.makeText(context, R.string.error_file_format_error, Toast.LENGTH_LONG).show();
			return false;
		}
	}
}
