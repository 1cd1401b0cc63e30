package core;

/**
 * Installs the app's handler for exceptions that no thread catches.
 */
public final class GlobalHooks {

    private GlobalHooks() {
    }

    public static void setHandler(Thread.UncaughtExceptionHandler handler) {
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }
}
