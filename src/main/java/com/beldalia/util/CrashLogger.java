/*
 * Installs a process-wide uncaught-exception handler that appends the time, thread name and stack
 * trace to crash_log.txt, then calls the handler installed before it. setupCrashLogWriter should
 * run once, because a second call chains this handler behind itself and writes each crash twice.
 */
package com.beldalia.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Writes each uncaught crash to crash_log.txt in the app's files, then hands it on to the handler
 * that was there before.
 */
public class CrashLogger {

    private final Context context;

    public CrashLogger(Context context) {
        this.context = context;
    }

    public void setupCrashLogWriter() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            // Append mode keeps earlier crashes, and try-with-resources closes the file before the
            // previous handler runs, which may end the process.
            try (PrintWriter writer = new PrintWriter(new FileWriter(new File(context.getFilesDir(), "crash_log.txt"), true))) {
                writer.println(new Date() + " " + thread.getName());
                throwable.printStackTrace(writer);
            } catch (IOException e) {
                Log.e("CrashLogger", e.toString());
            }
            // With no earlier handler, the crash is only written to the file and no other handler
            // is called.
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }
}
