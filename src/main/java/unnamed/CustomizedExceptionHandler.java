package unnamed;

import com.briratra.model.settings.CalendarSerializer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;

/**
 * Writes the stack trace of an uncaught exception to a file in the given folder, then hands the
 * exception to the handler that was the default before, so the process still ends as usual.
 */
public class CustomizedExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler defaultHandler;
    private final String localPath;

    public CustomizedExceptionHandler(String localPath) {
        this.localPath = localPath;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        writeToFile(throwable);
        if (defaultHandler != null)
            defaultHandler.uncaughtException(thread, throwable);
    }

    /**
     * Without write access to the folder the trace is lost; the failure is only printed.
     */
    private void writeToFile(Throwable throwable) {
        String time = CalendarSerializer.serialize(Calendar.getInstance());
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(localPath, "mofix_crash_" + time + ".txt")))) {
            throwable.printStackTrace(writer);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }
}
