package app.weather;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.Closeable;
import java.util.ArrayList;

/**
 * Persistent store of events grouped by context.
 */
@WorkerThread
public interface EventStore extends Closeable 
{

    Iterable<Item> getAll();

    /**
     * Next call time for the given context, measured in milliseconds.
     */
    long getNextCallTimeForContext(Item context);

    ArrayList getPendingEvents(Item context);

    boolean hasPendingEventsFor(Item context);

    /**
     * May return null, so callers must handle a missing result.
     */
    @Nullable
    PersistedEvent2 persist(Item transportContext, Event event);

    /**
     * nextCallTimeMs is in milliseconds.
     */
    void insert(long nextCallTimeMs, Item context);

    void removeAll(Iterable<PersistedEvent2> events);

    void recordAll(Iterable<PersistedEvent2> events);

    int count();

}
