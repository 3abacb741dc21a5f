package com.briratra.model.settings;

import android.content.Context;

import com.briratra.model.data.TempFilesChecker;
import com.briratra.model.data.backup.BackupCreator;
import com.briratra.model.data.xlsx.MofixStringConstants;
import com.briratra.model.utils.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The current data file in the mofix folder, and its creation from the localized template in
 * the assets.
 */
public class DataFileManager {

    private final Context context;

    public DataFileManager(Context context) {
        this.context = context;
    }

    /**
     * Creates the data file from the template only when it is absent; an existing file is kept.
     */
    public void createDataFileIfNotExists() throws IOException {
        if (!isDataFilePresent())
            resetFile();
    }

    /**
     * Data files sorted by name. Backups and tmp files share the folder and are left out.
     */
    public List<File> getAvailableDataFiles() {
        List<File> files = new ArrayList<>();
        File[] fileArray = new File(MofixStringConstants.getMofixFolder()).listFiles();
        if (fileArray == null) return files;
        for (File file : fileArray) {
            String name = file.getName();
            if (file.isFile() && isFileExtensionCorrect(name) && !isNameDangerous(name))
                files.add(file);
        }
        Collections.sort(files);
        return files;
    }

    public File getDataFile() {
        return new File(new DataFileSettings(context).getDataFileFullPath());
    }

    /**
     * The last five characters of the name, ".xlsx" or ".xlsm".
     */
    public String getDataFileExtension() {
        String name = getDataFile().getName();
        return name.substring(name.length() - 5);
    }

    public InputStream getDataFileIStream() throws IOException {
        return new FileInputStream(getDataFile());
    }

    /**
     * The name without its extension, "mofix" for "mofix.xlsx".
     */
    public String getDataFileNameBegin() {
        String name = getDataFile().getName();
        return name.substring(0, name.length() - 5);
    }

    public OutputStream getDataFileOStream() throws IOException {
        return new FileOutputStream(getDataFile());
    }

    public boolean isDataFilePresent() {
        return getDataFile().exists();
    }

    /**
     * A name must be longer than five characters, so ".xlsx" alone is rejected while "a.xlsx"
     * passes; the check is case sensitive.
     */
    public boolean isFileExtensionCorrect(String fileName) {
        if (fileName.length() <= 5) return false;
        return fileName.endsWith(MofixStringConstants.XlsxExtension) || fileName.endsWith(MofixStringConstants.XlsmExtension);
    }

    public boolean isNameDangerous(String name) {
        final BackupCreator backupCreator = new BackupCreator(context);
        return TempFilesChecker.isTmpFile(name) || backupCreator.canBeBackupFile(name);
    }

    /**
     * Overwrites the data file with the template of the default language, creating the mofix
     * folder first.
     */
    public void resetFile() throws IOException {
        new File(MofixStringConstants.getMofixFolder()).mkdirs();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(MofixStringConstants.getAssetsFileName());
            out = getDataFileOStream();
            StreamUtils.copyStream(in, out);
        } finally {
            StreamUtils.close(in);
            StreamUtils.close(out);
        }
    }
}
