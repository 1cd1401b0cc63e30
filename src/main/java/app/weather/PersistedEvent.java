/*
 * Immutable value holding an event id, its TransportContext and the EventInternal, exposed through
 * the getters of the library's PersistedEvent base class. The constructor rejects a null context
 * or event, so equals, hashCode and toString can dereference both without checks. Equality
 * compares all three fields against any instance of the base type, and hashCode mixes the same
 * three fields.
 */
package app.weather;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

final class PersistedEvent extends com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent {
    PersistedEvent(long id, TransportContext transportContext, EventInternal event) {
        this.id = id;
        // The context is checked before the event, so when both are null the exception names
        // transportContext.
        if (transportContext != null) {
            this.transportContext = transportContext;
            if (event != null) {
                this.event = event;
                return;
            } else {
                throw new NullPointerException("Null event");
            }
        } else {
            throw new NullPointerException("Null transportContext");
        }
    }

    private final EventInternal event;

    @Override
    public final EventInternal getEvent() {
        return this.event;
    }

    private final long id;

    @Override
    public final long getId() {
        return this.id;
    }

    private final TransportContext transportContext;

    @Override
    public final TransportContext getTransportContext() {
        return this.transportContext;
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        // Any PersistedEvent can compare equal; fields are read through its getters, not by
        // class.
        if (object instanceof com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent) {
            com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent that = (com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent) object;
            return this.id == that.getId() && this.transportContext.equals(that.getTransportContext())
                    && this.event.equals(that.getEvent());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its high and low halves. For example, id 2^32
        // + 1 gives 2^32 after the XOR, which the int cast below truncates to 0.
        long h = (id >>> 32) ^ id;
        // Each step XORs in one field and multiplies by 1000003, so the order of the fields
        // changes the result.
        return ((((((int) h) ^ 1000003) * 1000003) ^ transportContext.hashCode()) * 1000003) ^ event.hashCode();
    }

    @Override
    public final String toString() {
        return "PersistedEvent{" +
                "id=" + id +
                ", transportContext=" + transportContext +
                ", event=" + event +
                "}";
    }
}
