/*
 * Keeps a data file name and an Android context; getFileCrc32 checksums the named file by feeding
 * each byte read through a buffered stream into a CRC32.
 */
package com.briratra.model.data;

import android.content.Context;

import com.briratra.model.data.xlsx.sheet.XlsxSheet;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

public class DataFileCache {
    private final String dataFileName;
    private final Context context;

    public DataFileCache(Context context, String dataFileName){
        this.context = context;
        this.dataFileName = dataFileName;
    }

    private long getFileCrc32() throws IOException {
        InputStream inputStream = new BufferedInputStream(new FileInputStream(dataFileName));
        CRC32 crc = new CRC32();
        int cByte;
        // read returns each byte as 0 to 255 and -1 only at end of file; the buffer keeps these
        // per-byte reads cheap.
        while ((cByte = inputStream.read()) != -1)
        {
            crc.update(cByte);
        }
        return crc.getValue();
    }

    public XlsxSheet getSheet(String name){
        return null;
    }
}
