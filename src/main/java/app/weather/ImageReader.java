/*
 * Gives one interface for reading an image's orientation, its type and a decoded Bitmap from three
 * kinds of source: a stream, a ByteBuffer and a ParcelFileDescriptor. The buffer reader resets its
 * position to 0 and the file reader rewinds its descriptor before each read, so those two can
 * answer getOrientation, getImageType and decodeBitmap in any order on the same image. Each reader
 * works through the list of Glide ImageHeaderParser instances it was given, together with a
 * ByteArrayPool. close does work only in the stream reader; the other two leave it empty.
 */
package app.weather;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.ParcelFileDescriptor;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

interface ImageReader {
    /**
     * The buffer reader returns -1 when no parser recognizes the orientation.
     */
    int getOrientation() throws IOException;

    /**
     * May return null, as BitmapFactory does when the data cannot be decoded.
     */
    @Nullable
    Bitmap decodeBitmap(BitmapFactory.Options options) throws IOException;

    void close();

    ImageHeaderParser.ImageType getImageType() throws IOException;

    /**
     * Wraps the given stream and pool in an input rewinder when constructed, and every operation
     * reads through that rewinder.
     */
    final class StreamImageReader implements ImageReader {
        private final ByteArrayPool arrayPool;
        private final com.bumptech.glide.load.data.c inputRewinder;
        private final List<ImageHeaderParser> parsers;

        StreamImageReader(ByteArrayPool arrayPool, SourceStream inputStream, List parsers) {
            WeatherHelper.checkNotNull(arrayPool);
            this.arrayPool = arrayPool;
            WeatherHelper.checkNotNull(parsers);
            this.parsers = parsers;
            inputRewinder = new com.bumptech.glide.load.data.c(inputStream, arrayPool);
        }

        @Override
        public final int getOrientation() throws IOException {
            return com.bumptech.glide.load.a.b(
                    this.arrayPool, this.inputRewinder.c(), this.parsers);
        }

        @Override
        @Nullable
        public final Bitmap decodeBitmap(BitmapFactory.Options options) throws IOException {
            return BitmapFactory.decodeStream(
                    this.inputRewinder.c(), null, options);
        }

        @Override
        public final void close() {
            this.inputRewinder.a();
        }

        @Override
        public final ImageHeaderParser.ImageType getImageType() throws IOException {
            return com.bumptech.glide.load.a.e(
                    this.arrayPool, this.inputRewinder.c(), this.parsers);
        }
    }

    /**
     * Reads straight from the caller's buffer, setting its position to 0 before each operation so
     * every call starts at the first byte.
     */
    final class ByteBufferImageReader implements ImageReader {
        private final ByteBuffer byteBuffer;
        private final ByteArrayPool arrayPool;
        private final List<ImageHeaderParser> parsers;

        ByteBufferImageReader(ByteArrayPool arrayPool, ByteBuffer byteBuffer, List parsers) {
            this.byteBuffer = byteBuffer;
            this.parsers = parsers;
            this.arrayPool = arrayPool;
        }

        @Override
        public final int getOrientation() throws IOException {
            // position(0) is called through Buffer so the code links the same on runtimes where
            // ByteBuffer.position returns ByteBuffer and those where it returns Buffer.
            ByteBuffer buffer = (ByteBuffer) ((Buffer) this.byteBuffer).position(0);
            if (buffer != null) {
                int size = this.parsers.size();
                // the first parser that does not answer -1 decides
                for (int i = 0; i < size; i++) {
                    int orientation = this.parsers.get(i).getOrientation(buffer, this.arrayPool);
                    if (orientation != -1) {
                        return orientation;
                    }
                }
            }
            // Reached when the parser list is empty or every parser answered -1.
            return -1;
        }

        @Override
        @Nullable
        public final Bitmap decodeBitmap(BitmapFactory.Options options) {
            // The buffer is wrapped as a stream from position 0 so BitmapFactory can decode it.
            return BitmapFactory.decodeStream(
                    ByteBufferUtils.toStream((ByteBuffer) ((Buffer) this.byteBuffer).position(0)), null, options);
        }

        @Override
        public final void close() {
        }

        @Override
        public final ImageHeaderParser.ImageType getImageType() throws IOException {
            return com.bumptech.glide.load.a.d(this.parsers, (ByteBuffer) ((Buffer) this.byteBuffer).position(0));
        }
    }

    /**
     * Marked for API 21 and up, so callers must check the SDK level before creating it.
     */
    @RequiresApi(api = 21)
    final class FileImageReader implements ImageReader {
        private final ByteArrayPool arrayPool;
        private final List<ImageHeaderParser> parsers;
        private final ParcelFileDescriptorRewinder rewinder;

        FileImageReader(ParcelFileDescriptor parcelFileDescriptor, List<ImageHeaderParser> parsers, ByteArrayPool arrayPool) {
            WeatherHelper.checkNotNull(arrayPool);
            this.arrayPool = arrayPool;
            WeatherHelper.checkNotNull(parsers);
            this.parsers = parsers;
            rewinder = new ParcelFileDescriptorRewinder(parcelFileDescriptor);
        }

        @Override
        public final int getOrientation() throws IOException {
            return com.bumptech.glide.load.a.a(this.parsers, this.rewinder, this.arrayPool);
        }

        @Override
        @Nullable
        public final Bitmap decodeBitmap(BitmapFactory.Options options) throws IOException {
            // rewindAndGet moves the descriptor back to the start, so a decode after an
            // orientation or type check still reads the whole file.
            return BitmapFactory.decodeFileDescriptor(
                    this.rewinder.rewindAndGet().getFileDescriptor(), null, options);
        }

        @Override
        public final void close() {
        }

        @Override
        public final ImageHeaderParser.ImageType getImageType() throws IOException {
            return com.bumptech.glide.load.a.c(this.parsers, this.rewinder, this.arrayPool);
        }
    }
}
