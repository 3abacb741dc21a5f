/*
 * Writes diagnostic lines to logcat under the tag "Mofix" and, when ApplicationInfo.needLogToFile
 * allows, appends them to mofixlog.log in the Mofix folder. Entry points that take a level first
 * filter through ApplicationInfo.needLog. They then read the caller's class, method and line from
 * the current thread's stack, prefix the thread id and a timestamp, and pass the line to
 * appendLine. The stack indices are fixed, so each helper must be called straight from a public
 * method, or through logMessageInternal, for the reported caller to be right.
 */
package com.briratra.model.utils;

import android.util.Log;

import androidx.annotation.Nullable;

import com.briratra.model.data.xlsx.MofixStringConstants;
import com.briratra.model.settings.ApplicationInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileLogger {

    /**
     * Serves as the file name and, being a static final literal, as the lock that serializes
     * appends from all threads.
     */
    private static final String LogFileName = "mofixlog.log";

    /**
     * SimpleDateFormat is not thread-safe, so formatting on this shared instance is synchronized.
     * "HH" is a 24-hour clock.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault()) {
        @Override
        public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
            return super.format(date, toAppendTo, pos);
        }
    };

    /**
     * Reopens the file in append mode for every line and closes it in finally, which flushes the
     * buffer, so nothing stays open between calls; a null file is skipped and any IOException is
     * only printed.
     */
    private static void appendLine(File file, String text) {
        if (file == null)
            return;
        try {
            synchronized (LogFileName) {
                FileOutputStream fOut = new FileOutputStream(file, true);
                OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                Writer writer = new BufferedWriter(myOutWriter);

                try {
                    writer.write(text + "\r\n");
                } finally {
                    writer.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Index 4 is the caller of the public logging method: getStackTrace, this method and the
     * logging method come first. The loop continues from 5, after that frame. At most 20
     * frames are read.
     */
    private static String getCallStack() {
        StackTraceElement[] st = Thread.currentThread().getStackTrace();

        StringBuilder sb = new StringBuilder(getStackTraceString(st[4]));

        int maxLength = 20;
        // The bound caps the index, not the count: a 30-frame stack gives indices 4 through 19,
        // sixteen entries joined by a newline and two tabs.
        for (int i = 5; i < Math.min(st.length, maxLength); i++) {
            sb.append("\n\t\t").append(getStackTraceString(st[i]));
        }

        // The thread id prefix lets lines from concurrent threads be told apart in the shared
        // file.
        return Thread.currentThread().getId() + ": " + sb.toString();
    }

    private static String getCallStackSkippingOne() {
        StackTraceElement[] st = Thread.currentThread().getStackTrace();

        StringBuilder sb = new StringBuilder(getStackTraceString(st[4]));

        int maxLength = 20;
        for (int i = 5; i < Math.min(st.length, maxLength); i++) {
            sb.append("\n\t\t").append(getStackTraceString(st[i]));
        }

        return Thread.currentThread().getId() + ": " + sb.toString();
    }

    private static String getCallingMethodInfo() {
        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        // Index 4 is the caller of the public method that called this helper directly, the same
        // frame getCallStack starts from.
        StackTraceElement element = st[4];
        return Thread.currentThread().getId() + ": " + getStackTraceString(element);
    }

    private static String getCallingMethodInfoSkippingOne() {
        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        // One frame deeper than getCallingMethodInfo because logMessageInternal sits between the
        // public method and this helper; from log(Throwable) it names the code that called log.
        StackTraceElement element = st[5];
        return Thread.currentThread().getId() + ": " + getStackTraceString(element);
    }

    @Nullable
    private static File getLogFile() {
        String documentFilePath = MofixStringConstants.getFilePathInMofixFolder(LogFileName);

        File file = new File(documentFilePath);
        try {
            // If createNewFile returns false the caller gets null and nothing is written; if it
            // throws, the exception is printed and the file is still returned, so the later append
            // fails and is caught there.
            if (!file.exists()) {
                if (!file.createNewFile())
                    return null;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    private static String getStackTraceString(StackTraceElement element) {
        return element.getClassName() + "." + element.getMethodName() + " at " + element.getLineNumber();
    }

    public static void log(LogLevel logLevel, String text) {
        if (!ApplicationInfo.needLog(logLevel))
            return;

        logMessageInternal(logLevel, text);
    }

    public static void log(LogLevel logLevel, String text, Object... params) {
        if (!ApplicationInfo.needLog(logLevel))
            return;

        // Formatting happens only after the level check, so filtered-out calls do no String.format
        // work; the default locale applies.
        logMessageInternal(logLevel, String.format(text, params));
    }

    /**
     * Skips the needLog check, so every exception reaches logcat with its stack trace, and reaches
     * the file whenever file logging is on, tagged as Error.
     */
    public static void log(Throwable t) {
        Log.d("Mofix", "Exception", t);
        t.printStackTrace();

        String text = "| Exception! | " + t.getMessage() + "\n\t" + Log.getStackTraceString(t);
        logMessageInternal(LogLevel.Error, text);
    }

    /**
     * Unlike the leveled overload this always writes to logcat; only the file write depends on
     * needLogToFile.
     */
    public static void logCall() {
        String log = getCallingMethodInfo();
        Log.d("Mofix", log);

        if (!ApplicationInfo.needLogToFile())
            return;

        Date date = new Date();
        log = dateFormat.format(date) + "| " + log;

        File file = getLogFile();
        appendLine(file, log);
    }

    public static void logCall(LogLevel logLevel) {
        if (!ApplicationInfo.needLog(logLevel))
            return;

        String log = getCallingMethodInfo();
        Log.d("Mofix", log);

        if (!ApplicationInfo.needLogToFile())
            return;

        Date date = new Date();
        // Example file line: "14:07:09.123|D| 12: a.b.Foo.bar at 42".
        log = dateFormat.format(date) + "|" + logLevel.shortName() + "| " + log;

        File file = getLogFile();
        appendLine(file, log);
    }

    public static void logCallDetailed(LogLevel logLevel) {
        if (!ApplicationInfo.needLog(logLevel))
            return;

        String log = getCallStack();
        Log.d("Mofix", log);

        if (!ApplicationInfo.needLogToFile())
            return;

        Date date = new Date();
        log = dateFormat.format(date) + "| " + log;

        File file = getLogFile();
        appendLine(file, log);
    }

    /**
     * Takes no level and checks none, so it writes whatever ApplicationInfo.needLog says; logcat
     * gets the bare text and the file gets caller and timestamp too.
     */
    public static void logMessage(String text) {

        String log = getCallingMethodInfo() + "| " + text;
        Log.d("Mofix", text);

        if (!ApplicationInfo.needLogToFile())
            return;

        Date date = new Date();
        log = dateFormat.format(date) + "| " + log;

        File file = getLogFile();
        appendLine(file, log);
    }

    public static void logMessage(String text, Object... params) {

        String message = String.format(text, params);
        String log = getCallingMethodInfo() + "| " + message;
        // Logcat gets the formatted text; caller info and the timestamp go to the file alone.
        Log.d("Mofix", message);

        if (!ApplicationInfo.needLogToFile())
            return;

        Date date = new Date();
        log = dateFormat.format(date) + "| " + log;

        File file = getLogFile();
        appendLine(file, log);
    }

    /**
     * Shared by the log overloads and builds level tag, caller, then text; after the timestamp is
     * added a line reads "14:07:09.123|W| 12: a.b.Foo.bar at 42| low disk". None has an empty tag,
     * giving "||".
     */
    private static void logMessageInternal(LogLevel logLevel, String text) {
        String log = logLevel.shortName() + "| " + getCallingMethodInfoSkippingOne() + "| " + text;
        Log.d("Mofix", text);

        if (!ApplicationInfo.needLogToFile())
            return;

        Date date = new Date();
        log = dateFormat.format(date) + "|" + log;

        File file = getLogFile();
        appendLine(file, log);
    }
}
