/*
 * Runnable whose taskType picks one of three jobs: 0 runs StartupWork, 1 loads a string list for
 * ListProcessor's key and processes it, and any other value runs FileTaskManager's pending work.
 */
package app.weather;

import android.content.Context;

import java.util.ArrayList;

public final class TaskRunner implements Runnable {
    public final int taskType;

    public TaskRunner(int taskType) {
        this.taskType = taskType;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 0:
                StartupWork.perform();
                break;
            case 1:
                Context context = AppContextProvider.getContext();
                ArrayList<String> semifiles = ListLoader.INSTANCE.loadPrimary(context, ListProcessor.getKey());
                // An empty primary list falls back to loadFallback with the same context and key,
                // and whatever that returns is processed, even if it is still empty.
                if (semifiles.isEmpty()) {
                    semifiles = ListLoader.INSTANCE.loadFallback(context, ListProcessor.getKey());
                }
                ListProcessor.process(ListProcessor.INSTANCE, context, semifiles, false);
                break;
            default:
                FileTaskManager.runPending();
                break;
        }
    }
}
