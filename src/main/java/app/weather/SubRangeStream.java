/*
 * A read-only window onto another SeekableSource, covering the bytes from start to end. Both
 * bounds are clamped to the source's size. Offsets given to openRange are relative to the window
 * start and are clamped again before delegating to the source.
 */
package app.weather;

import java.io.IOException;
import java.io.InputStream;

public final class SubRangeStream extends SeekableSource {

    private final SeekableSource source;
    private final long start;
    private final long end;

    public SubRangeStream(SeekableSource source, long start, long end) {

        this.source = source;
        this.start = clampOffset(start);
        // The third argument acts as a length measured from the clamped start. With a source of
        // size 100, start 90 and end 20, start stays 90, end becomes clamp(110) = 100, and size()
        // is 10.
        this.end = clampOffset(this.start + end);
    }

    /**
     * Forces an offset into [0, source.size()]: negatives become 0, and anything past the end
     * becomes the size.
     */
    private final long clampOffset(long offset) {
        if (offset < 0) {
            return 0;
        } else if (offset > source.size()) {
            return source.size();
        }
        return offset;
    }

    @Override
    public final long size() {
        return end - start;
    }

    @Override
    protected final InputStream openRange(long startOffset, long length) throws IOException {

        // Clamps against the whole source, not the window, so a read can run past this window's
        // end up to the source's end. With start 90 in a size 100 source, openRange(5, 50) opens
        // 95..100, a length of 5.
        long start = clampOffset(this.start + startOffset);
        long end = clampOffset(start + length);
        long realLength = end - start;

        return source.openRange(start, realLength);
    }

    protected EventStore getSource() {
        throw new AbstractMethodError();
    }

    @Override
    public final void close() throws IOException {

    }
}
