/*
 * Contract for transport events kept per TransportContext. persist adds an event and may return
 * null. getPendingEvents and hasPendingEventsFor read events back, and removeAll and recordAll
 * take batches of persisted events. insert and getNextCallTimeForContext handle a next-call time
 * for each context. The store must be closed when done and is meant for worker threads.
 */
package app.weather;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;

import java.io.Closeable;
import java.util.ArrayList;

/**
 * Persistent store of events grouped by context.
 */
@WorkerThread
public interface EventStore extends Closeable 
{

    Iterable<TransportContext> getAll();

    long getNextCallTimeForContext(TransportContext context);

    ArrayList getPendingEvents(TransportContext context);

    boolean hasPendingEventsFor(TransportContext context);

    @Nullable
    PersistedEvent persist(TransportContext transportContext, EventInternal event);

    void insert(long nextCallTimeMs, TransportContext context);

    void removeAll(Iterable<PersistedEvent> events);

    void recordAll(Iterable<PersistedEvent> events);

    int count();

}
