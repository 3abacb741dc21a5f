/*
 * Tells temporary file names apart from real ones and drops the temporary ones from a list,
 * deleting them from disk.
 */
package com.briratra.model.data;

import com.briratra.model.cloud.dropbox.DropboxDateParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TempFilesChecker {
    private static boolean isFileTmpArchiveFile(String fileName) {
        // replace removes every ".xlsx", not only a trailing one; a non-null date parsed from the
        // rest marks an archive copy.
        return DropboxDateParser.getDate(fileName.replace(".xlsx", "")) != null;
    }

    public static boolean isTmpFile(String fileName) {
        return isFileTmpArchiveFile(fileName) || isUpdateTmpFile(fileName);
    }

    private static boolean isUpdateTmpFile(String fileName) {
        return fileName.equalsIgnoreCase(TmpFileManager.TmpPath) || fileName.equalsIgnoreCase(TmpFileManager.TmpPathCloud);
    }

    public List<File> removeTmpArchiveFiles(List<File> files) {
        List<File> filteredFiles = new ArrayList<>();
        // A matched file is left out of the result whether or not delete succeeds.
        for (File file : files)
            if (!isTmpFile(file.getName()))
                filteredFiles.add(file);
            else
                file.delete();
        return filteredFiles;
    }
}
