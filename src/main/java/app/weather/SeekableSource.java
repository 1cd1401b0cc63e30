/*
 * Declares a sized source whose subclasses open the bytes between two offsets as a stream; close
 * passes on to the EventStore that getSource returns.
 */
package app.weather;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public abstract class SeekableSource implements Closeable {

	public abstract long size();

	abstract EventStore getSource();

	protected abstract InputStream openRange(long startOffset, long endOffset)
			throws IOException;

	@Override
	public void close() throws IOException {
		this.getSource().close();
	}
}
