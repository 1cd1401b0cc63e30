/*
 * Runnable base that runs execute and sends any Exception it throws to an optional
 * TaskCompletionSource, which fails the linked Task. Without a source, such exceptions are
 * silently dropped. Errors that are not Exceptions are not caught.
 */
package app.weather;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.TaskCompletionSource;

public abstract class TaskRunnable implements Runnable {
    @Nullable
    private final TaskCompletionSource taskSource;

    TaskRunnable() {
        this.taskSource = null;
    }

    public TaskRunnable(@Nullable TaskCompletionSource taskCompletionSource) {
        this.taskSource = taskCompletionSource;
    }

    protected abstract void execute();

    @Nullable
    final TaskCompletionSource getTaskSource() {
        return this.taskSource;
    }

    public final void fail(Exception exception) {
        TaskCompletionSource taskCompletionSource = this.taskSource;
        if (taskCompletionSource != null) {
            // trySetException does nothing if the task is already complete, so a late failure
            // cannot overwrite an earlier result.
            taskCompletionSource.trySetException(exception);
        }
    }

    @Override
    public final void run() {
        try {
            execute();
        } catch (Exception e) {
            fail(e);
        }
    }
}
