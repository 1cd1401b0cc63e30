package app.weather;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * Writes one entry to the app's activity log (AppLogger2.getLogFile) off the calling thread.
 * Type 1 appends a timestamped line; a log past MAX_LOG_BYTES is first moved to the backup file.
 */
final class LogTask implements Runnable {

    private static final long MAX_LOG_BYTES = 512 * 1024;

    private final Context context;
    private final int type;
    private final String message;

    LogTask(Context context, int type, String message) {
        this.context = context.getApplicationContext();
        this.type = type;
        this.message = message;
    }

    @Override
    public void run() {
        if (type != 1) {
            return;
        }
        synchronized (LogTask.class) {
            File log = AppLogger2.getLogFile(context);
            if (log.length() > MAX_LOG_BYTES) {
                AppLogger2.rotateLogFiles(context);
            }
            try (FileWriter out = new FileWriter(log, true)) {
                out.write(AppLogger2.dateFormat.format(new Date()) + " " + message + "\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
