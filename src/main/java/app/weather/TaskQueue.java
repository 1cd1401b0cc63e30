package app.weather;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs BackgroundTasks one at a time on its own thread and hands each result back to the main
 * thread.
 */
public final class TaskQueue {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Future<?>> pending = new ArrayList<>();

    public synchronized void submit(final BackgroundTask task) {
        task.onPreExecute();
        for (Iterator<Future<?>> it = pending.iterator(); it.hasNext(); ) {
            if (it.next().isDone()) {
                it.remove();
            }
        }
        pending.add(executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    task.call();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            task.onPostExecute();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    /** Drops the tasks not yet run and interrupts the running one; the queue stays usable. */
    public synchronized void cancel() {
        for (Future<?> future : pending) {
            future.cancel(true);
        }
        pending.clear();
    }

    public synchronized void shutdown() {
        cancel();
        executor.shutdownNow();
    }
}
