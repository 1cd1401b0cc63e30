/*
 * Keeps an executor, an event store, an item sink and a dispatcher for other code to use.
 * dispatchItems walks the store's active contexts directly. scheduleUpdate and executeAsync
 * instead wrap this refresher in a task object and hand it to the dispatcher or the executor.
 */
package app.weather;

import java.util.concurrent.Executor;

/**
 * Hands every stored context to the scheduler on a background executor.
 */
public final class FeedRefresher {

    private final Executor executor;
    private final EventStore source;
    private final ItemSink sink;
    private final Dispatcher dispatcher;

    FeedRefresher(Executor executor, EventStore source, ItemSink sink, Dispatcher dispatcher) {
        this.executor = executor;
        this.source = source;
        this.sink = sink;
        this.dispatcher = dispatcher;
    }

    public static void dispatchItems(FeedRefresher r) {
        // Each context is scheduled on the sink with the value 1, in the order loadActiveContexts
        // returns them.
        for (TransportContext item : r.source.loadActiveContexts()) {
            r.sink.schedule(item, 1);
        }
    }

    public static void scheduleUpdate(FeedRefresher r) {
        r.dispatcher.run(new DispatchTask(r, 8));
    }

    /**
     * Queues the scheduling work on the executor.
     */
    public final void executeAsync() {
        executor.execute(new RefreshTask(this, 9));
    }
}
