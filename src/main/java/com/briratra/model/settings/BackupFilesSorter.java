package com.briratra.model.settings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Orders backup files newest first.
 */
public class BackupFilesSorter {

    private static final int DateLength = 15;
    private static final int ExtensionLength = 5;

    /**
     * The "yyyyMMdd_HHmmss" before the extension decides; names of the same time fall back to the
     * modification time. The given list is left as it is.
     */
    public List<File> sortFilesByDate(List<File> files) {
        List<File> sorted = new ArrayList<>(files);
        Collections.sort(sorted, (first, second) -> {
            int result = getDate(second).compareTo(getDate(first));
            return result != 0 ? result : Long.compare(second.lastModified(), first.lastModified());
        });
        return sorted;
    }

    private String getDate(File file) {
        String name = file.getName();
        if (name.length() < DateLength + ExtensionLength) return "";
        return name.substring(name.length() - ExtensionLength - DateLength, name.length() - ExtensionLength);
    }
}
