/*
 * Sends log messages to Logcat and, for info, warning and error levels, also appends them with a
 * timestamp to a text file in the app's files directory. The level methods call android.util.Log,
 * and those that persist build a line with formatLine and pass it to writeToLog; AppendLog
 * persists a message as given. writeToLog and manageLog both lock on the class, so appends and
 * size-based deletion never interleave.
 */
package fenmetor.apps.mapcel.logic;

import android.os.Environment;
import android.util.Log;

import androidx.annotation.IntDef;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {

    private static final String _directory = String.format("%s/data/%s/files", Environment.getDataDirectory().getPath(), "fenmetor.apps.mapcel");
    /**
     * Resolves under Environment.getDataDirectory(), with the package name fixed in the string,
     * inside the same folder as _directory.
     */
    public static final String _path = String.format("%s/data/%s/files/log.txt", Environment.getDataDirectory().getPath(), "fenmetor.apps.mapcel");

    public static final int VERBOSE = 1000;
    public static final int DEBUG = 1001;
    public static final int INFO = 1002;
    public static final int WARNING = 1003;
    public static final int ERROR = 1004;
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({VERBOSE, DEBUG, INFO, WARNING, ERROR})
    public @interface Levels {}

    private static final int _level = INFO;

    private static String formatLine(String prefixet, String tag, String msg) {
        return String.format("%s %s: %s", prefixet, tag, msg);
    }

    /**
     * Verbose and debug messages go to Logcat only and are never written to the file.
     */
    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        writeToLog(formatLine("I", tag, msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
        writeToLog(formatLine("W", tag, msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        writeToLog(formatLine("E", tag, msg));
    }

    /**
     * Writes msg with no level letter or tag, and mirrors it to Logcat at debug level under the
     * APPEND tag.
     */
    public static void AppendLog(String msg) { Log.d("APPEND", msg); writeToLog(msg); }

    private static void writeToLog(String msg) {
        synchronized (Logger.class) {
            File file = new File(_path);
            // A failed create is only logged; the append below still runs and reports its own
            // IOException.
            if (!file.exists()) {
                try {
                    new File(_directory).mkdirs();
                    file.createNewFile();
                } catch (IOException error) {
                    Log.e("LOGGER", "NO SE CREO EL ARCHIVO " + error.getMessage());
                    error.printStackTrace();
                }
            }
            Date now = new Date(System.currentTimeMillis());
            // Each line becomes the yyyyMMdd HH:mm:ss stamp, a space, the message and CRLF.
            SimpleDateFormat dtFormat = new SimpleDateFormat("yyyyMMdd' 'HH':'mm':'ss", Locale.US);
            BufferedWriter bw = null;
            try {
                bw = new BufferedWriter(new FileWriter(file, true), 8000);
                bw.append(dtFormat.format(now));
                bw.append(" ");
                bw.append(msg);
                bw.append("\r\n");
                bw.close();
            } catch (IOException error) {
                error.printStackTrace();
            } finally {
                // This close covers an append that throws before the close inside the try; closing
                // an already closed writer has no effect.
                try {
                    if (bw != null)
                        bw.close();
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }
        }
    }

    public static void manageLog() {
        synchronized(Logger.class) {
            File file = new File(_path);
            if (file.exists()) {
                // Past 2,097,152 bytes the whole file is deleted rather than trimmed, and the next
                // writeToLog recreates it empty.
                if (file.length() > /*2MB*/ 1024 * 1024 * 2) {
                    file.delete();
                }
            }
        }
    }
}
