/*
 * Immutable holder of one StorageMetrics value, built through Builder and encoded as a single
 * protobuf field.
 */
package app.weather;

import com.google.android.datatransport.runtime.firebase.transport.StorageMetrics;
import com.google.firebase.encoders.annotations.Encodable;
import com.google.firebase.encoders.proto.Protobuf;

public final class ClientMetrics {

    private final StorageMetrics storageMetrics;

    public static final class Builder {

        /**
         * Stays null unless setStorageMetrics is called, so build() without it yields metrics with
         * no storage part.
         */
        private StorageMetrics storageMetrics = null;

        Builder() {
        }

        public ClientMetrics build() {
            return new ClientMetrics(this.storageMetrics);
        }

        public void setStorageMetrics(StorageMetrics storageMetrics) {
            this.storageMetrics = storageMetrics;
        }
    }

    static {
        new Builder().build();
    }

    ClientMetrics(StorageMetrics storageMetrics) {
        this.storageMetrics = storageMetrics;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Encoders write the value under the name storageMetrics with protobuf field number 1;
     * changing either changes the wire format.
     */
    @Encodable.Field(name = "storageMetrics")
    @Protobuf(tag = 1)
    public StorageMetrics getStorageMetrics() {
        return this.storageMetrics;
    }
}
