/*
 * Copies the app's data file into a backup folder, and copies a chosen backup back over it.
 * makeBackup creates an empty file named from the data file's name prefix, the serialized current
 * date and time, and its extension. It fills that file with a channel copy, then deletes every
 * listed backup after the first ten. Listing reads the folder's entries and keeps names whose
 * middle part parses as a date. It then drops temporary archive files and passes the rest to
 * BackupFilesSorter. Both the no-argument restore and the trimming rely on that sorted order.
 */
package com.briratra.model.data.backup;

import android.content.Context;

import com.briratra.model.data.TempFilesChecker;
import com.briratra.model.data.xlsx.MofixStringConstants;
import com.briratra.model.settings.BackupFilesSorter;
import com.briratra.model.settings.CalendarSerializer;
import com.briratra.model.settings.DataFileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BackupCreator {
    private final Context context;

    public BackupCreator(Context context) {
        super();
        this.context = context;
    }

    /**
     * Copies all of src into dst from position 0. Opening dst with FileOutputStream empties any
     * earlier content, and try-with-resources closes all four streams and channels even when the
     * transfer throws.
     */
    private static void copyFile(File src, File dst) throws IOException {
        try (FileInputStream fileInputStream = new FileInputStream(src);
             FileChannel inputChannel = fileInputStream.getChannel();
             FileOutputStream fileOutputStream = new FileOutputStream(dst);
             FileChannel outputChannel = fileOutputStream.getChannel();
        ) {
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
        }
    }

    /**
     * Keeps only names that match the backup pattern, then lets TempFilesChecker remove temporary
     * archive files from what is left.
     */
    private List<File> createList(File[] files) {
        List<File> newList = new ArrayList<>(files.length);
        for (File file : files) {
            if (isBackupFile(file))
                newList.add(file);
        }

        return deleteTmpFiles(newList);
    }

    private List<File> deleteTmpFiles(List<File> originalList) {
        TempFilesChecker tempFilesChecker = new TempFilesChecker();
        return tempFilesChecker.removeTmpArchiveFiles(originalList);
    }

    private ArrayList<File> emptyFilesList() {
        return new ArrayList<>();
    }

    /**
     * Uses CalendarSerializer for the timestamp; isBackupFile later checks the name with the same
     * class's isDate.
     */
    private String getCurrentDateTime() {
        Calendar now = Calendar.getInstance();
        return CalendarSerializer.serialize(now);
    }

    private File getCurrentFile() {
        DataFileManager dataFileManager = new DataFileManager(context);
        return dataFileManager.getDataFile();
    }

    /**
     * Any file already at the generated path is deleted and recreated empty. An IOException from
     * createNewFile is only printed, and the File is returned anyway.
     */
    private File getFileForBackup() {
        DataFileManager dataFileManager = new DataFileManager(context);
        String currentDateTime = getCurrentDateTime();
        String filename = dataFileManager.getDataFileNameBegin() + currentDateTime + dataFileManager.getDataFileExtension();
        File backupDirectory = new File(getStoragePath());
        File newBackupFile = new File(backupDirectory, filename);
        newBackupFile.delete();
        try {
            newBackupFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return newBackupFile;
    }

    /**
     * Returns null when there are no backups, otherwise the first entry in the sorter's order.
     */
    private File getLastBackupFile() {
        List<File> files = getAvailableBackupFiles();
        if (files.size() == 0)
            return null;
        else
            return files.get(0);
    }

    /**
     * File.listFiles returns null when the path is not a directory or cannot be read, so null
     * stands for a missing folder.
     */
    private boolean noBackupDirectoryExists(File[] files) {
        return files == null;
    }

    // удаление лишних файлов
    private void removeRedundantFiles() {
        List<File> backupFiles = getAvailableBackupFiles();

        // The first ten entries of the sorted list are kept; with 13 backups, indices 10, 11 and
        // 12 are deleted.
        if (backupFiles.size() <= 10)
            return;

        for (int i = 10; i < backupFiles.size(); i++)
            try {
                // A false return from delete is ignored, and an exception skips only that one
                // file, not the rest of the loop.
                backupFiles.get(i).delete();
            } catch(Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Drops the last five characters of the name and checks whether the fifteen characters before
     * them parse as a date; for a 25-character name, positions 5 to 19 are checked. The length
     * check keeps both substring calls in range.
     */
    public boolean canBeBackupFile(String filename) {
        if (filename.length() < 20)
            return false;

        String dateText = filename.substring(0, filename.length()-5);
        dateText = dateText.substring(dateText.length()-15);

        return CalendarSerializer.isDate(dateText);
    }

    public List<File> getAvailableBackupFiles() {

        List<File> files;
        File[] fileArray = new File(getStoragePath()).listFiles();

        // A missing or unreadable folder yields a new empty list rather than null.
        if (noBackupDirectoryExists(fileArray))
            return emptyFilesList();

        files = createList(fileArray);
        return new BackupFilesSorter().sortFilesByDate(files);
    }

    public String getStoragePath() {
        return MofixStringConstants.getMofixFolder();
    }

    public boolean isBackupFile(File file) {
        String filename = file.getName();
        return isBackupFile(filename);
    }

    public boolean isBackupFile(String filename) {
        DataFileManager dataFileManager = new DataFileManager(context);
        String dataFileNameBegin = dataFileManager.getDataFileNameBegin();
        String dataFileExtension = dataFileManager.getDataFileExtension();

        if (!filename.startsWith(dataFileNameBegin) || !filename.endsWith(dataFileExtension))
            return false;
        else {
            // Since startsWith passed, dateBegin equals the prefix length. dateEnd is the first
            // occurrence of the extension, which can come before the end of the name.
            int dateBegin = filename.indexOf(dataFileNameBegin) + dataFileNameBegin.length();
            int dateEnd = filename.indexOf(dataFileExtension);
            // Keeps substring from throwing when that first occurrence starts inside the prefix;
            // equal indices give an empty date text.
            if (dateBegin > dateEnd)
                return false;
            String date = filename.substring(dateBegin, dateEnd);
            return CalendarSerializer.isDate(date);
        }
    }

    /**
     * A failed copy is printed and its partial file deleted, and old backups are still trimmed
     * afterwards.
     */
    public void makeBackup() {
        File currentFile = getCurrentFile();
        File newBackupFile = getFileForBackup();
        try {
            copyFile(currentFile, newBackupFile);
        } catch (IOException e) {
            e.printStackTrace();
            newBackupFile.delete();
        }
        removeRedundantFiles();
    }

    /**
     * Restores from the first file in the sorter's order, and throws IllegalStateException when no
     * backup exists.
     */
    public void restoreFromBackup() {
        File file = getLastBackupFile();
        if (file == null)
            throw new IllegalStateException("restoreFromBackup: no backup files");
        else
            restoreFromBackup(file);
    }

    /**
     * An IOException is printed and rethrown as IllegalStateException, so callers learn that the
     * restore failed.
     */
    public void restoreFromBackup(File backupFile) {
        File currentFile = getCurrentFile();
        try {
            copyFile(backupFile, currentFile); // копируем backupFile в currentFile
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException("restoreFromBackup: copy failed", e);
        }
    }
}
