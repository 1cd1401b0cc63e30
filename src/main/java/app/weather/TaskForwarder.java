/*
 * TaskRunnable tied to a completion source; its execute passes its scheduler and wrapped task to
 * TaskScheduler.runTask, leaving the run itself to that method.
 */
package app.weather;

import com.google.android.gms.tasks.TaskCompletionSource;

final class TaskForwarder extends TaskRunnable {
    final TaskScheduler owner;
    final TaskRunnable task;

    TaskForwarder(TaskScheduler scheduler, TaskCompletionSource<?> taskCompletionSource, TaskRunnable taskRunnable) {
        super(taskCompletionSource);
        this.owner = scheduler;
        this.task = taskRunnable;
    }

    @Override
    public final void execute() {
        TaskScheduler.runTask(this.owner, this.task);
    }
}
