package core;

import timber.log.Timber;

/**
 * Logs an uncaught exception, then hands it to the handler that was in place before, so the
 * process still ends as the platform would end it.
 */
public final class AppHook implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        Timber.e(error, "uncaught in %s", thread.getName());
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }
}
