/*
 * Keeps in private preferences the remote file time and the local file time saved together at the
 * last sync, so later runs can tell whether either side changed.
 */
package com.briratra.model.cloud;

import android.content.Context;
import android.content.SharedPreferences;

import com.briratra.model.settings.SettingsBase;

public class CloudState extends SettingsBase {

    private static final String CorrespondingLocalUpdateDate = "corresponding_local_update_date";
    private static final String LastRemoteUpdateDate = "remote_update_date";

    /**
     * Protected, so only classes in this package or subclasses create it.
     */
    protected CloudState(Context context) {
        super(context);
    }

    public Long getCorrespondingLocalUpdate() {
        // Both getters return 0 until a value has been saved.
        return getLong(CorrespondingLocalUpdateDate, 0L);
    }

    public Long getLastUpdateOfRemoteFile(){
        return getLong(LastRemoteUpdateDate, 0L);
    }

    @Override
    protected SharedPreferences getPreferences() {
        return getPrivatePreferences();
    }

    public void saveCorrespondingLocalUpdate(long correspondingLocalUpdateDate) {
        putLong(CorrespondingLocalUpdateDate, correspondingLocalUpdateDate);
    }
    public void setLastUpdateOfRemoteFile(long updateDate) {
        putLong(LastRemoteUpdateDate, updateDate);
    }
}
