package app.weather;

import java.util.concurrent.Callable;

/**
 * A job for TaskQueue: onPreExecute runs on the thread that submits it, call() on the queue's
 * thread, then onPostExecute on the main thread.
 */
public abstract class BackgroundTask implements Callable<Object> {

    public void onPreExecute() {
    }

    public void onPostExecute() {
    }
}
