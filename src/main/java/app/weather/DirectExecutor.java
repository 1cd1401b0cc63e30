/*
 * Runs each submitted Runnable at once on the calling thread; mode 0 and every other value take
 * the same path.
 */
package app.weather;

import java.util.concurrent.Executor;

public final class DirectExecutor implements Executor {

    public final int mode;

    public DirectExecutor(int i) {
        this.mode = i;
    }

    @Override
    public final void execute(Runnable runnable) {
        switch (this.mode) {
            case 0:
            default:
                runnable.run();
                return;
        }
    }
}
