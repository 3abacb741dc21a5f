/*
 * Holds the names of the data file and its folder, and picks the language-specific asset copy from
 * the default locale's language.
 */
package com.briratra.model.data.xlsx;

import android.os.Environment;

import java.io.File;
import java.util.Locale;

public class MofixStringConstants {
    public static final String FileName = "mofix.xlsx";

    public static final String FileNameBegin = "mofix";
    public static final String XlsxExtension = ".xlsx";
    public static final String XlsmExtension = ".xlsm";

    public static final String FileNameDe = "de/" + FileName;
    public static final String FileNameEn = "en/" + FileName;
    public static final String FileNameEs = "es/" + FileName;
    public static final String FileNameFr = "fr/" + FileName;
    public static final String FileNameRu = "ru/" + FileName;
    public static final String FolderName = "mofix";

    /**
     * Russian, German, Spanish and French codes each get their own folder. Any other language, for
     * example "it", falls back to en/mofix.xlsx.
     */
    public static String getAssetsFileName(){
        String defaultLocale = Locale.getDefault().getLanguage();
        if (defaultLocale.equals("ru"))
            return FileNameRu;
        if (defaultLocale.equals("de"))
            return FileNameDe;
        if (defaultLocale.equals("es"))
            return FileNameEs;
        if (defaultLocale.equals("fr"))
            return FileNameFr;
        return FileNameEn;
    }

    public static String getFilePathInMofixFolder(String fileName) {
        return  getMofixFolder() + File.separator + fileName;
    }

    /**
     * The folder sits directly under the external storage root, so
     * getFilePathInMofixFolder(FileName) gives root/mofix/mofix.xlsx.
     */
    public static String getMofixFolder() {
        return Environment.getExternalStorageDirectory() + File.separator + FolderName;
    }
}
