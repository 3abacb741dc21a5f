/*
 * Runs a Google Drive operation on the data file inside a folder named by MofixFolder. doOperation
 * finds that folder, retrying the lookup and creating the folder when none exists. It then lists
 * files in the folder with the configured data file name and spreadsheet type, takes the first one
 * not in the trash, and hands folder and file to the subclass through doOperationInFolder.
 * Subclasses use the shared helpers to create, replace or download the remote file, and these
 * helpers turn IO failures into a Completer.Status rather than throwing. The Drive service is
 * fixed at construction and shared by all these calls.
 */
package com.briratra.model.cloud.googledrive;

import android.content.Context;

import com.google.api.client.http.FileContent;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.briratra.model.cloud.CloudAsyncOperation;
import com.briratra.model.cloud.CloudAsyncOperationWithNotifications;
import com.briratra.model.cloud.Completer;
import com.briratra.model.settings.DataFileSettings;
import com.briratra.model.utils.FileLogger;
import com.briratra.model.utils.StreamUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public abstract class DriveOperation extends CloudAsyncOperationWithNotifications {

    /**
     * These are query field selectors. files(*) asks for every field of each listed file, and *
     * asks for every field of a single response. FolderMimeType is the MIME type Drive gives to
     * folders.
     */
    private static final String IdField = "id";
    private static final String NameField = "name";
    private static final String IdAndName = "id, name";
    private static final String FileFields = "files(*)";
    private static final String AllFields = "*";
    private static final String MofixFolder = "mofix";
    private static final String RootFolder = "root";
    private static final String FolderMimeType = "application/vnd.google-apps.folder";
    private static final String XlsxMimeType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";

    private Drive googleDriveService;

    protected DriveOperation(Context context, Drive driveService, Completer completer, boolean silently) {
        super(context, completer, silently);
        this.googleDriveService = driveService;
    }

    /**
     * No parents are set, so Drive places the folder at the root of the user's drive. Only the id
     * is requested back, which is what createNewRemoteMofixFile uses as the parent.
     */
    private com.google.api.services.drive.model.File createMofixFolder() throws IOException {
        com.google.api.services.drive.model.File folderMetadata = new com.google.api.services.drive.model.File();
        folderMetadata.setName(MofixFolder)
                .setMimeType(FolderMimeType);
        return googleDriveService.files().create(folderMetadata)
                .setFields(IdField)
                .execute();
    }

    private com.google.api.services.drive.model.File getExistingMofixFolder() throws IOException {
        // Five attempts swallow IOException, then a sixth lets it propagate. Any normal return
        // ends the loop at once, including a null return when no folder exists. A first-try
        // success makes one lookup, while a lasting network failure makes six.
        int tryToGetTimes = 0;
        while (tryToGetTimes++ < 5){
            try {
                return tryToGetExistingMofixFolder();
            } catch (IOException e) {
                // retry
            }
        }
        return tryToGetExistingMofixFolder();
    }

    private com.google.api.services.drive.model.File getMofixFile(List<com.google.api.services.drive.model.File> files){
        // Returns the first listed file that is not trashed and has the spreadsheet MIME type. It
        // returns null for a null or empty list, or when no file qualifies.
        if (files == null || files.size() == 0)
            return null;
        else {
            for (com.google.api.services.drive.model.File file : files)
                if (!file.getTrashed() && file.getMimeType().equals(XlsxMimeType))
                    return file;
            return null;
        }
    }

    private com.google.api.services.drive.model.File getMofixFolder(){
        com.google.api.services.drive.model.File syncFolder = null;

        // A lookup that still fails after every retry returns null without creating a folder, and
        // doOperation then reports RemoteFileNotFound. Only a lookup that found nothing leads to
        // creation.
        try {
            syncFolder = getExistingMofixFolder();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        if (syncFolder != null)
            return syncFolder;

        // A creation failure is logged and also yields null.
        try {
            syncFolder = createMofixFolder();
        } catch (IOException e) {
            FileLogger.log(e);
            e.printStackTrace();
        }

        return syncFolder;
    }

    private com.google.api.services.drive.model.File tryToGetExistingMofixFolder() throws IOException {
        try {
            // Matches folders with that name outside the trash in the drive space. When several
            // exist, the first one returned is used.
            FileList result = googleDriveService.files().list()
                    .setQ("mimeType='" + FolderMimeType + "' and " + NameField + "='" + MofixFolder + "' and trashed=false")
                    .setSpaces("drive")
                    .setFields(AllFields)
                    .execute();
            // When no live folder matches, a second query without the trash condition counts all
            // such folders for the log. Null is then returned, so getMofixFolder creates a new
            // folder.
            if (result.getFiles().size() == 0) {
                FileLogger.logMessage("Size of files is 0");
                FileList filesList = googleDriveService.files().list()
                        .setQ("mimeType='" + FolderMimeType + "' and " + NameField + "='" + MofixFolder + "'")
                        .setSpaces("drive")
                        .setFields(AllFields)
                        .execute();
                FileLogger.logMessage("All folders count: " + filesList.getFiles().size());
                return null;
            }
            return result.getFiles().get(0);
        } catch (IOException e){
            FileLogger.log(e);
            e.printStackTrace();
            // Rethrown after logging so that getExistingMofixFolder can retry.
            throw e;
        }
    }

    @Override
    protected final void cancelOperationDetails() {}

    protected Completer.Status createNewRemoteMofixFile(com.google.api.services.drive.model.File mofixFolder, CloudAsyncOperation.LocalIStreamProvider localStreamProvider){
        long localSize = localStreamProvider.getStreamSize();
        // An empty local file is rejected before any request is sent.
        if (localSize == 0)
            return Completer.Status.LocalFileOperationError;

        com.google.api.services.drive.model.File newFileMetadata = new com.google.api.services.drive.model.File();
        newFileMetadata.setName(getRemoteFileName());
        newFileMetadata.setParents(Collections.singletonList(mofixFolder.getId()));
        newFileMetadata.setMimeType(XlsxMimeType);
        // The remote modified time is taken from the local file's timestamp with a zero offset, so
        // both sides carry the same date for later comparisons.
        newFileMetadata.setModifiedTime(new DateTime(localStreamProvider.getFile().lastModified(), 0));

        java.io.File originalLocalFile = localStreamProvider.getFile();

        FileContent mediaContent = new FileContent(XlsxMimeType, localStreamProvider.getFile());
        try {
            com.google.api.services.drive.model.File file = googleDriveService.files().create(newFileMetadata, mediaContent)
                    .setFields(AllFields)
                    .execute();

            // The created file is read back with all fields and its size is compared with the
            // local length. A mismatch, such as 0 remote bytes for a 2048-byte file, gives
            // RemoteFileOperationError.
            file = googleDriveService.files().get(file.getId()).setFields(AllFields).execute();
            return file.getSize() == originalLocalFile.length()
                    ? Completer.Status.Success : Completer.Status.RemoteFileOperationError;
        } catch (IOException e) {
            FileLogger.log(e);
            e.printStackTrace();
            return Completer.Status.RemoteFileOperationError;
        }
    }

    @Override
    protected Completer.Status doOperation(){
        // A missing folder and a failed file listing both end as RemoteFileNotFound before the
        // subclass is called. An empty listing instead passes a null file to doOperationInFolder.
        com.google.api.services.drive.model.File syncFolder =  getMofixFolder();
        if (syncFolder == null)
            return Completer.Status.RemoteFileNotFound;

        List<com.google.api.services.drive.model.File> mofixFiles = null;
        try {
            mofixFiles = getMofixFiles(syncFolder);
        } catch (IOException e) {
            FileLogger.log(e);
            e.printStackTrace();
            return Completer.Status.RemoteFileNotFound;
        }

        return doOperationInFolder(syncFolder,
                getMofixFile(mofixFiles));
    }

    protected abstract Completer.Status doOperationInFolder(com.google.api.services.drive.model.File syncFolder, com.google.api.services.drive.model.File mofixFile);

    protected Completer.Status downloadRemoteFile(com.google.api.services.drive.model.File remoteFile, CloudAsyncOperation.LocalOStreamProvider localStreamProvider){
        // A null file, an empty id or a zero size counts as not found, and no local stream is
        // opened.
        if ((remoteFile == null) || (remoteFile.getId().isEmpty()) || (remoteFile.getSize() == 0))
            return Completer.Status.RemoteFileNotFound;

        OutputStream localOS = null;
        try {
            localOS = localStreamProvider.getLocalStream();
        } catch (IOException e) {
            FileLogger.log(e);
            e.printStackTrace();
            return Completer.Status.LocalFileOperationError;
        }
        try {
            googleDriveService.files().get(remoteFile.getId()).executeMediaAndDownloadTo(localOS);
            // The stream is closed before the timestamp is set, so no later write to the file can
            // change the modified time just copied from the remote file.
            StreamUtils.close(localOS);
            localStreamProvider.getFile().setLastModified(remoteFile.getModifiedTime().getValue());
            return Completer.Status.Success;
        } catch (IOException e) {
            StreamUtils.close(localOS);
            FileLogger.log(e);
            e.printStackTrace();
            return Completer.Status.RemoteFileOperationError;
        }
    }

    protected List<com.google.api.services.drive.model.File> getMofixFiles(com.google.api.services.drive.model.File syncFolder) throws IOException {
        DataFileSettings dataFileSettings = new DataFileSettings(context);
        // The name comes from DataFileSettings. Backslashes are doubled before quotes are escaped,
        // because the reverse order would double the backslash just added. For example, it's.xlsx
        // becomes it\'s.xlsx.
        String mofixFileName = dataFileSettings.getDataFileName();
        // escape the name for use inside a quoted Drive query value
        String escapedFileName = mofixFileName.replace("\\", "\\\\").replace("'", "\\'");

        List<com.google.api.services.drive.model.File> mofixFiles = new ArrayList<>();
        String pageToken = null;
        // Pages are fetched until no nextPageToken is returned. Trashed files stay in the list,
        // and getMofixFile skips them.
        do {
            FileList result = googleDriveService.files().list()
                    .setQ("mimeType='" + XlsxMimeType + "' and " + NameField + "='" + escapedFileName + "' and '" +
                            syncFolder.getId() + "' in parents")
                    .setSpaces("drive")
                    .setFields("nextPageToken, " + FileFields)
                    .setPageToken(pageToken)
                    .execute();
            mofixFiles.addAll(result.getFiles());
            pageToken = result.getNextPageToken();
        } while (pageToken != null);
        return mofixFiles;
    }

    protected boolean isLocalFileNewer(com.google.api.services.drive.model.File remoteFile){
        // Converts the Drive modified time, given in milliseconds, to a Date for the shared
        // comparison.
        return isLocalFileNewer(new Date(remoteFile.getModifiedTime().getValue()));
    }

    protected Completer.Status updateExistingRemoteFile(com.google.api.services.drive.model.File mofixFile, CloudAsyncOperation.LocalIStreamProvider localStreamProvider){
        // An empty local file is rejected first. Only the modified time is set in the metadata, so
        // name, type and parent stay as they are on Drive. The size check afterwards works as in
        // createNewRemoteMofixFile.
        if (localStreamProvider.getStreamSize() == 0)
            return Completer.Status.LocalFileOperationError;

        java.io.File originalLocalFile = localStreamProvider.getFile();
        FileContent mediaContent = new FileContent(XlsxMimeType, localStreamProvider.getFile());
        try {
            com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
            fileMetadata.setModifiedTime(new DateTime(localStreamProvider.getFile().lastModified(), 0));

            com.google.api.services.drive.model.File file = googleDriveService.files().update(mofixFile.getId(), fileMetadata, mediaContent).execute();
            file = googleDriveService.files().get(file.getId()).setFields(AllFields).execute();
            return file.getSize() == originalLocalFile.length()
                    ? Completer.Status.Success : Completer.Status.RemoteFileOperationError;
        } catch (IOException e) {
            FileLogger.log(e);
            e.printStackTrace();
            return Completer.Status.RemoteFileOperationError;
        }
    }
}
