/*
 * Base for a cloud transfer run as an AsyncTask: doInBackground calls the subclass's doOperation,
 * stores the returned status and turns it into a success flag, then onPostExecute calls
 * onSuccessExecution for a successful status and hands the status to the completer if there is
 * one. Subclasses read or write the local data file, or a cloud temp copy, through stream
 * providers. They report bytes copied as progress, scaled against the size set by
 * setFileSizeBeforeOperation. CloudState remembers which remote and local modification times were
 * last seen together, so later runs can tell whether either side changed.
 */
package com.briratra.model.cloud;

import android.content.Context;
import android.os.AsyncTask;

import com.briratra.model.data.TmpFileManager;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.settings.DataFileManager;
import com.briratra.model.settings.DataFileSettings;
import com.briratra.model.utils.FileLogger;
import com.briratra.model.utils.StreamUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public abstract class CloudAsyncOperation extends AsyncTask<Void, Long, Boolean> {

    protected Context context;
    /**
     * Stays UnknownError until doOperation returns, so an operation that CloudGateway drops and
     * finishes through onPostExecute(false) reports UnknownError to its completer.
     */
    private Completer.Status operationStatus;
    /**
     * Byte count taken as 100 percent in onProgressUpdate; while it is zero, progress stays 0.
     */
    private long fileSize;
    private Completer completer;
    private boolean isCanceled = false;

    protected CloudAsyncOperation(Context context, Completer completer){
        this.context = context;
        this.completer = completer;
        this.operationStatus = Completer.Status.UnknownError;
    }

    /**
     * Serves an upload from the cloud temp file rather than from the data file itself.
     */
    private class LocalTmpIStreamProvider implements LocalIStreamProvider{

        private TmpFileManager tmpFileManager;
        private boolean copyFailed;
        /**
         * The data file is copied into the cloud temp file at construction. After a failed copy the
         * size reads 0, so every uploader refuses the stream.
         */
        public LocalTmpIStreamProvider() {
            tmpFileManager = new TmpFileManager();
            try {
                tmpFileManager.copyMofixToCloudTmp(context);
            } catch (IOException e) {
                e.printStackTrace();
                copyFailed = true;
            }
        }

        @Override
        public File getFile() {
            return tmpFileManager.getCloudTmpFile();
        }

        @Override
        public InputStream getLocalStream() throws IOException {
            return tmpFileManager.getCloudTmpIStream();
        }

        @Override
        public long getStreamSize() {
            return copyFailed ? 0 : tmpFileManager.getCloudTmpFile().length();
        }
    }
    /**
     * Source side of a transfer: the file, an input stream on it, and its size.
     */
    public interface LocalIStreamProvider{
        File getFile();
        InputStream getLocalStream() throws IOException;
        long getStreamSize();
    }

    /**
     * Unlike the input provider it copies nothing when created; a download writes into the cloud
     * temp file, and getStreamSize reads that file's current length.
     */
    private class LocalTmpOStreamProvider implements LocalOStreamProvider{

        private TmpFileManager tmpFileManager;
        public LocalTmpOStreamProvider() {
            tmpFileManager = new TmpFileManager();
        }

        @Override
        public File getFile() {
            return tmpFileManager.getCloudTmpFile();
        }

        @Override
        public OutputStream getLocalStream() throws IOException {
            return tmpFileManager.getCloudTmpOStream();
        }

        @Override
        public long getStreamSize() {
            return getFile().length();
        }
    }

    /**
     * Target side of a transfer: the file written, an output stream on it, and its current length.
     */
    public interface LocalOStreamProvider{
        File getFile();
        OutputStream getLocalStream() throws IOException;
        long getStreamSize();
    }

    /**
     * Reloads the data file and refreshes widgets; any exception is printed and swallowed, so a
     * failed reload never changes the operation's status.
     */
    private void reloadMofixFile() {
        try {
            DataFile.reloadFileAndUpdateWidgets(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the remote time equals the one saved by saveRemoteFileUpdateTime and the
     * local file's time equals the local time saved with it, so neither side has changed since
     * then. Example: saved remote 5000 and local 7000; a remote time of 5000 with the local file
     * still at 7000 gives true, while a local edit to 9000 gives false. A null remote time counts
     * as 0.
     */
    protected boolean compareFileDatesWithSavedTime(Date remoteFileTime) {
        long checkedTime = remoteFileTime == null ? 0 : remoteFileTime.getTime();
        CloudState cloudState = new CloudState(context);
        long lastUpdateOfRemoteFile = cloudState.getLastUpdateOfRemoteFile();

        long correspondingLocalUpdate = cloudState.getCorrespondingLocalUpdate();
        File file = new DataFileManager(context).getDataFile();
        long localFileLastModified = file.lastModified();
        FileLogger.logMessage("Remote time - " + checkedTime + ", local - " + localFileLastModified
                + ", last remote up - " + lastUpdateOfRemoteFile
                + ", local up - " + correspondingLocalUpdate);

        //noinspection RedundantIfStatement
        if((lastUpdateOfRemoteFile == checkedTime)
                && (localFileLastModified == correspondingLocalUpdate))
            return true;

        return false;
    }

    /**
     * Returns false without closing anything when either stream is null; otherwise copies, closes
     * both streams even if the copy throws, and reports an IOException as false.
     */
    protected boolean copyStreamAndClose(InputStream in, OutputStream out){
        if(in == null || out == null)
            return false;

        boolean result = true;
        try {
            StreamUtils.copyStream(in, out);
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } finally {
            StreamUtils.close(out);
            StreamUtils.close(in);
        }
        return result;
    }
    /**
     * Copies in 1 KB chunks and publishes the running total after each chunk, so onProgressUpdate
     * can turn it into a percentage. Unlike copyStreamAndClose, I/O errors propagate to the
     * caller.
     */
    protected void copyStreamWithProgressAndClose(InputStream in, OutputStream out)
            throws IOException {
        byte[] bytes = new byte[1024];
        int count;
        Long bytesWritten = 0L;
        while ((count = in.read(bytes)) > 0) {
            out.write(bytes, 0, count);
            bytesWritten += count;
            publishProgress(bytesWritten);
        }

        out.flush();
        out.close();
        in.close();
    }
    @Override
    protected final Boolean doInBackground(Void... params) {
        try{
            operationStatus = doOperation();
            FileLogger.logMessage("Status of operation - " + operationStatus);
        } catch (Exception e) {
            FileLogger.log(e);
            operationStatus = Completer.Status.UnknownError;
        }
        return Completer.Status.isSuccess(operationStatus);
    }

    protected abstract Completer.Status doOperation();

    protected final long getFileSize() {
        return fileSize;
    }

    /**
     * Reads the data file itself; each method builds a new DataFileManager to find the file, and
     * the provider caches nothing.
     */
    protected LocalIStreamProvider getOriginalLocalIStreamProvider() {
        return new LocalIStreamProvider() {
            @Override
            public File getFile() {
                return new DataFileManager(context).getDataFile();
            }

            @Override
            public InputStream getLocalStream() throws IOException {
                return new DataFileManager(context).getDataFileIStream();
            }

            @Override
            public long getStreamSize() {
                return new DataFileManager(context).getDataFile().length();
            }
        };
    }

    /**
     * Writes to the data file's own output stream instead of the cloud temp file.
     */
    protected LocalOStreamProvider getOriginalLocalOStreamProvider() {
        return new LocalOStreamProvider() {
            @Override
            public File getFile() {
                return new DataFileManager(context).getDataFile();
            }

            @Override
            public OutputStream getLocalStream() throws IOException {
                return new DataFileManager(context).getDataFileOStream();
            }

            @Override
            public long getStreamSize() {
                return getFile().length();
            }
        };
    }

    protected String getRemoteFileName(){
        return new DataFileSettings(context).getDataFileName();
    }

    protected LocalIStreamProvider getTmpIStreamProvider() {
        return new LocalTmpIStreamProvider();
    }

    protected LocalOStreamProvider getTmpOStreamProvider() {
        return new LocalTmpOStreamProvider();
    }

    /**
     * Times within 1000 ms of each other count as equal. Example: local 10500 and remote 10000
     * differ by 500, so they are equal; a remote time of 9400 differs by 1100, so it is not.
     */
    protected boolean isDateEqualToLocal(long remoteTime){
        File file = new DataFileManager(context).getDataFile();
        long localFileLastModified = file.lastModified();
        FileLogger.logMessage("Remote time - " + remoteTime + ", local - " + localFileLastModified);

        return Math.abs(localFileLastModified - remoteTime) < 1000; // 1 sec
    }

    /**
     * A null remote time becomes 0, which matches only local times under 1000, such as the 0 that
     * File.lastModified gives for a missing file.
     */
    protected boolean isDateEqualToLocal(Date remoteTime){
        long remoteTimeLong = remoteTime == null ? 0 : remoteTime.getTime();
        return isDateEqualToLocal(remoteTimeLong);
    }

    /**
     * A null remote time makes the local file count as newer; equal times return false.
     */
    protected boolean isLocalFileNewer(File localFile, Date remoteFileTime) {
        if(remoteFileTime == null)
            return true;
        long checkTime = remoteFileTime.getTime();
        return localFile.lastModified() > checkTime;
    }

    protected boolean isLocalFileNewer(Date checkTime) {
        File file = new DataFileManager(context).getDataFile();
        return isLocalFileNewer(file, checkTime);
    }

    /**
     * Called by AsyncTask after doInBackground, or directly by CloudGateway with false for a
     * dropped operation, so both the flag and the stored status must be successful.
     * RuntimeExceptions from the completer are swallowed.
     */
    @Override
    protected void onPostExecute(Boolean isSuccess) {
        if (isSuccess && Completer.Status.isSuccess(operationStatus))
            onSuccessExecution(operationStatus);
        try{
            if(completer != null)
                completer.didFinish(operationStatus);
        }
        catch(RuntimeException ignored){

        }
    }

    /**
     * Hook that CloudGateway runs just before execute, on the caller's thread; empty here.
     */
    public void prepareExecution() {

    }

    /**
     * Turns the bytes written into a rounded percentage of fileSize. Example: 1023 of 2048 bytes
     * gives 49.95 + 0.5 = 50.45, cast to 50; with fileSize 0 no division happens and progress
     * stays 0.
     */
    @Override
    protected final void onProgressUpdate(Long... values) {
        int progress = 0;
        if (fileSize != 0)
            progress = (int) (100.0 * values[0] / fileSize + 0.5);
        updateProgress(progress);
    }

    /**
     * Runs before the completer is told, and only for a successful status.
     */
    protected abstract void onSuccessExecution(Completer.Status status);
    /**
     * Reloads only on Success; IsUpToDate, though counted as success, skips the reload.
     */
    protected void reloadFileOnSuccess(Completer.Status status){
        if(status == Completer.Status.Success)
            reloadMofixFile();
    }

    // NOT to - Long.Max_Value, but to the last update time
    protected void saveRemoteFileUpdateTime(Date remoteFileTime) {
        // A null or zero time is ignored, so a missing remote time never overwrites the saved
        // pair.
        if (remoteFileTime == null || remoteFileTime.getTime() == 0)
            return;

        CloudState cloudState = new CloudState(context);
        // 1. Mark remote update date
        cloudState.setLastUpdateOfRemoteFile(remoteFileTime.getTime());
        // 2. Mark corresponding local file update date
        File file = new DataFileManager(context).getDataFile();
        // The local time is read now, so call this once the local file is in its synced state;
        // otherwise compareFileDatesWithSavedTime will not match later.
        long localFileLastModified = file.lastModified();
        cloudState.saveCorrespondingLocalUpdate(localFileLastModified);
    }

    /**
     * Must be called before progress is published, or percentages stay 0.
     */
    protected final void setFileSizeBeforeOperation(long fileSize) {
        this.fileSize = fileSize;
    }

    protected void showDates(long remoteTime){
        FileLogger.logMessage("Remote time - " + remoteTime + ", local - "
                + new DataFileManager(context).getDataFile().lastModified());

    }

    /**
     * Receives percentages on the UI thread through onProgressUpdate; empty here.
     */
    protected void updateProgress(int progress) {

    }
}
