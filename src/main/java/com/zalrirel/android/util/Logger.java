/*
 * Static log front end. Each level method funnels into one synchronized write, which prints to
 * logcat and, while enabled, appends a timestamped line and any stack trace to logFile. quiet is
 * set only by init and drops VERBOSE and DEBUG lines from logcat but not from the file. init also
 * moves the file into a folder named after the package and logs the package and version.
 */
package com.zalrirel.android.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App log: every line goes to logcat (debug lines only when not quiet) and, while capture is
 * enabled, to a log file that the feedback screen can attach.
 */
public final class Logger {

    /**
     * Before init the file sits at the root of external storage; after init it sits under the
     * package-named folder there.
     */
    private static File logFile = new File(Environment.getExternalStorageDirectory(), "log.txt");
    private static boolean quiet;
    /**
     * Starts true, so lines reach the file from the first write unless setEnabled(false) is
     * called.
     */
    private static boolean enabled = true;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private static boolean connectionControlEnabled;

    private Logger() {
    }

    /**
     * quiet turns off the debug and verbose lines in logcat; the log file keeps them.
     */
    public static void init(String packageName, String versionName, boolean quiet) {
        Logger.quiet = quiet;
        logFile = new File(Environment.getExternalStorageDirectory(), packageName + "/log.txt");
        // Called after logFile is reassigned, so this line goes into the package folder's file.
        log("Logger", packageName + " " + versionName);
    }

    public static File getLogFile() {
        return logFile;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static boolean isConnectionControlEnabled() {
        return connectionControlEnabled;
    }

    public static void setConnectionControlEnabled(boolean enabled) {
        connectionControlEnabled = enabled;
    }

    public static void verbose(String tag, String msg) {
        write(Log.VERBOSE, tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable t) {
        write(Log.DEBUG, tag, msg, t);
    }

    public static void trace(String tag) {
        // Element 0 of the new Throwable's trace is trace itself, so element 1 is the caller, and
        // its method name is logged as "name()".
        write(Log.VERBOSE, tag, new Throwable().getStackTrace()[1].getMethodName() + "()", null);
    }

    public static void log(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void log(String tag, String msg, Throwable t) {
        write(Log.INFO, tag, msg, t);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg, null);
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable t) {
        write(Log.ERROR, tag, msg, t);
    }

    public static void exception(String tag, String msg, Throwable t) {
        write(Log.ERROR, tag, msg, t);
    }

    private static synchronized void write(int priority, String tag, String msg, Throwable t) {
        // Android's priorities rise from VERBOSE to ERROR, so when quiet only INFO, WARN and ERROR
        // reach logcat.
        if (!quiet || priority > Log.DEBUG) {
            Log.println(priority, tag, t == null ? msg : msg + '\n' + Log.getStackTraceString(t));
        }
        if (!enabled) {
            return;
        }
        // Creates the package folder on the first write; its boolean result is ignored, so a
        // failure shows up as the IOException below.
        logFile.getParentFile().mkdirs();
        // Opens in append mode and closes after each line; the method's lock keeps lines from
        // different threads from interleaving.
        try (PrintWriter out = new PrintWriter(new FileWriter(logFile, true))) {
            // A new SimpleDateFormat is made per line because the class is not thread-safe to
            // share; the line is the timestamp, tag and message.
            out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                    + " " + tag + ": " + msg);
            if (t != null) {
                t.printStackTrace(out);
            }
        } catch (IOException e) {
            // A file failure goes to logcat only, so callers never see an exception from logging.
            Log.w("Logger", "log file not written", e);
        }
    }
}
