/*
 * Checks that the handler found as the default on start writes the trace of an uncaught exception
 * to exactly one crash file in the external storage folder.
 */
package com.briratra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MofixApplicationTest {

    @Test
    public void anUncaughtExceptionIsWrittenToACrashFile() throws Exception {
        File folder = Environment.getExternalStorageDirectory(); // as the application found it
        // The handler is called directly, so the test thread is not killed.
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        File[] crashes = folder.listFiles((dir, name) -> name.startsWith("mofix_crash_"));
        // Exactly one file is expected, and it must contain the exception's class and message.
        assertEquals(1, crashes.length);
        assertTrue(new String(Files.readAllBytes(crashes[0].toPath())).contains("IllegalStateException: boom"));
    }
}
