/*
 * Manages two scratch files in the Mofix folder, one for local updates and one for cloud
 * transfers, and copies between them and the data file that DataFileManager names. Output streams
 * first delete and recreate their scratch file, so writing starts from an empty file. Copies back
 * into the data file are skipped when the scratch file is empty or missing. The try methods turn
 * an IOException into a false result after printing it; the class holds no state, so any instance
 * behaves the same.
 */
package com.briratra.model.data;

import android.content.Context;

import com.briratra.model.data.xlsx.MofixStringConstants;
import com.briratra.model.settings.DataFileManager;
import com.briratra.model.utils.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class TmpFileManager {
    /**
     * Bare names resolved inside the Mofix folder; TempFilesChecker matches listed files against
     * them ignoring case.
     */
    public static final String TmpPath = "mofix.tmp";
    public static final String TmpExt = ".tmp";
    public static final String CloudTmpExt = ".cloud.tmp";
    public static final String TmpPathCloud = "mofix.cloud.tmp";
    public static boolean copyCloudTmpToOriginal(Context context) {
        return new TmpFileManager().tryCopyCloudTmpToOriginal(context);
    }

    private void copyToMofix(Context context, File tmp) throws IOException {
        // File.length is 0 for a missing file too, so both cases leave the data file untouched and
        // raise nothing.
        if (tmp == null || tmp.length() == 0)
            return;
        DataFileManager fileManager = new DataFileManager(context);
        File current = fileManager.getDataFile();
        copyFiles(tmp, current);
    }

    private void deleteFile(File file) {
        if (file != null && file.exists())
            file.delete();
    }

    private void recreateCloudTmpFile() throws IOException {
        deleteCloudTmpFile();
        File cloudTmpFile = getCloudTmpFile();
        cloudTmpFile.createNewFile();
    }

    private void recreateTmpFile() throws IOException {
        deleteTmpFile();
        File tmpFile = getTmpFile();
        tmpFile.createNewFile();
    }

    public void copyFiles(File source, File target) throws IOException {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(source);
            fos = new FileOutputStream(target);
            StreamUtils.copyStream(fis, fos);
            // Copies the source's timestamp onto the target so the two look equally recent.
            target.setLastModified(source.lastModified());
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown after printing so callers, including the try methods, still see the
            // failure.
            throw e;
        } finally {
            StreamUtils.close(fis);
            StreamUtils.close(fos);
        }
    }

    public void copyFromCloudTmpToMofix(Context context) throws IOException {
        copyToMofix(context, getCloudTmpFile());
    }

    public void copyFromTmpToMofix(Context context) throws IOException {
        copyToMofix(context, getTmpFile());
    }

    public void copyMofixToCloudTmp(Context context) throws IOException {
        recreateCloudTmpFile();
        DataFileManager fileManager = new DataFileManager(context);
        File current = fileManager.getDataFile();
        File tmp = getCloudTmpFile();
        copyFiles(current, tmp);
    }

    public void deleteCloudTmpFile() {
        deleteFile(getCloudTmpFile());
    }

    public void deleteTmpFile() {
        deleteFile(getTmpFile());
    }

    public File getCloudTmpFile() {
        return new File(MofixStringConstants.getMofixFolder(), TmpPathCloud);
    }

    public FileInputStream getCloudTmpIStream() throws IOException {
        return new FileInputStream(getCloudTmpFile());
    }

    /**
     * The caller owns the returned stream and must close it.
     */
    public FileOutputStream getCloudTmpOStream() throws IOException {
        recreateCloudTmpFile();
        return new FileOutputStream(getCloudTmpFile());
    }

    /**
     * The stream reads a snapshot of the data file taken by this call and held in the cloud
     * scratch file.
     */
    public FileInputStream getMofixTmpCopy(Context context) throws IOException {
        copyMofixToCloudTmp(context);
        return new FileInputStream(getCloudTmpFile());
    }

    public File getTmpFile() {
        return new File(MofixStringConstants.getMofixFolder(), TmpPath);
    }

    /**
     * Throws FileNotFoundException, an IOException, if the scratch file is absent.
     */
    public FileInputStream getTmpIStream() throws IOException {
        return new FileInputStream(getTmpFile());
    }

    public FileOutputStream getTmpOStream() throws IOException {
        recreateTmpFile();
        return new FileOutputStream(getTmpFile());
    }

    /**
     * True also when nothing was copied because the scratch file was empty or missing; false only
     * on IOException.
     */
    public boolean tryCopyCloudTmpToOriginal(Context context) {
        try {
            copyFromCloudTmpToMofix(context);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean tryCopyTmpToOriginal(Context context) {
        try {
            copyFromTmpToMofix(context);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
