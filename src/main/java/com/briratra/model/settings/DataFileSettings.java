package com.briratra.model.settings;

import android.content.Context;

import com.briratra.model.data.xlsx.MofixStringConstants;
import com.briratra.model.utils.FileLogger;

import java.io.File;
import java.io.IOException;

/**
 * The name of the current data file; every data file lives in the mofix folder.
 */
public class DataFileSettings extends SettingsBase {

    private static final String DataFileName = "data_file_name";

    public DataFileSettings(Context context) {
        super(context);
    }

    /**
     * Makes the name current and creates the file from the template. An I/O failure is only
     * logged, so the name stays current and the file is created on the next open.
     */
    public void addNewDataFile(String name) {
        setDataFileName(name);
        try {
            new DataFileManager(context).createDataFileIfNotExists();
        } catch (IOException e) {
            FileLogger.log(e);
        }
    }

    public String getDataFileFullPath() {
        return MofixStringConstants.getFilePathInMofixFolder(getDataFileName());
    }

    public String getDataFileName() {
        return getString(DataFileName, MofixStringConstants.FileName);
    }

    /**
     * Compares without regard to case, so "Mofix.xlsx" exists when "mofix.xlsx" does.
     */
    public static boolean isDataFileExists(String fileName) {
        String[] names = new File(MofixStringConstants.getMofixFolder()).list();
        if (names == null) return false;
        for (String name : names) {
            if (name.equalsIgnoreCase(fileName)) return true;
        }
        return false;
    }

    /**
     * The name is switched when the file was renamed, or when there was no file to rename yet.
     */
    public void renameCurrentFile(String newName) {
        File current = new File(getDataFileFullPath());
        if (!current.exists() || current.renameTo(new File(MofixStringConstants.getFilePathInMofixFolder(newName))))
            setDataFileName(newName);
        else
            FileLogger.logMessage("Cannot rename " + current + " to " + newName);
    }

    public void setDataFileName(String name) {
        putString(DataFileName, name);
    }
}
