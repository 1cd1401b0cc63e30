/*
 * Glide rewinder for ByteBuffer data. Rewinding moves the wrapped buffer back to position zero and
 * returns that same buffer. The nested factory wraps each object it is given in a new rewinder.
 */
package app.weather;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class ByteBufferDataFetcher implements com.bumptech.glide.load.data.DataRewinder {
    private final ByteBuffer buffer;

    public ByteBufferDataFetcher(ByteBuffer byteBuffer) {
        this.buffer = byteBuffer;
    }

    @Override
    public final void cleanup() {
    }

    @Override
    @NonNull
    public final Object rewindAndGet() throws IOException {
        ((Buffer) buffer).position(0);
        return buffer;
    }

    public static final class ByteBufferFetcherFactory implements com.bumptech.glide.load.data.DataRewinder.Factory {
        @Override
        @NonNull
        public final Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }

        @Override
        @NonNull
        public final com.bumptech.glide.load.data.DataRewinder build(Object object) {
            // The cast throws ClassCastException for anything but a ByteBuffer; getDataClass tells
            // Glide to pass only this type.
            ByteBuffer byteBuffer = (ByteBuffer) object;
            return new ByteBufferDataFetcher(byteBuffer);
        }
    }
}
