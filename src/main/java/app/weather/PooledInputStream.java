/*
 * Wraps a buffered source stream so that any IOException thrown while reading or skipping is
 * remembered and can be checked later through getException. It keeps a process-wide pool of
 * wrappers, shared across threads and guarded by synchronizing on the deque. obtain reuses a
 * pooled wrapper, or creates one, and attaches the stream. release detaches the stream and returns
 * the wrapper to the pool. All other calls delegate to the wrapped stream.
 */
package app.weather;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;

public final class PooledInputStream extends InputStream
{
  @GuardedBy("POOL")
  private static final ArrayDeque POOL;
  private InputStream stream;
  private IOException exception;

  static
  {
    POOL = new ArrayDeque(0);
  }

  PooledInputStream() {}

  @NonNull
  public static PooledInputStream obtain(@NonNull RecyclableBufferedInputStream paramBufferedSourceStream)
  {
    PooledInputStream localPooledInputStream;
    synchronized (POOL)
    {
      // Returns null when the pool is empty, and a new wrapper is created in that case.
      localPooledInputStream = (PooledInputStream)POOL.poll();
    }
    PooledInputStream localObject = localPooledInputStream;
    if (localPooledInputStream == null)
      localObject = new PooledInputStream();
    localObject.stream = paramBufferedSourceStream;
    return localObject;
  }

  @Nullable
  public final IOException getException()
  {
    // Still set after the caller catches the throw, until release clears it.
    return exception;
  }

  @Override
  public final int available()
    throws IOException
  {
    return stream.available();
  }

  @Override
  public final void close()
    throws IOException
  {
    // Closes only the wrapped stream; the wrapper returns to the pool only through release.
    stream.close();
  }

  @Override
  public final void mark(int paramInt)
  {
    stream.mark(paramInt);
  }

  @Override
  public final boolean markSupported()
  {
    return stream.markSupported();
  }

  @Override
  public final int read()
    throws IOException
  {
    try
    {
      return stream.read();
    }
    catch (IOException localIOException)
    {
      // The exception is recorded before rethrowing, so it can be seen even if a caller up the
      // chain swallows it.
      exception = localIOException;
      throw localIOException;
    }
  }

  @Override
  public final int read(byte[] buffer)
    throws IOException
  {
    try
    {
      return stream.read(buffer);
    }
    catch (IOException localIOException)
    {
      exception = localIOException;
      throw localIOException;
    }
  }

  @Override
  public final int read(byte[] buffer, int offset, int length)
    throws IOException
  {
    try
    {
      return stream.read(buffer, offset, length);
    }
    catch (IOException localIOException)
    {
      exception = localIOException;
      throw localIOException;
    }
  }

  /**
   * After release the stream is null, so any further call on this instance throws
   * NullPointerException until obtain hands it out again.
   */
  public final void release()
  {
    exception = null;
    stream = null;
    synchronized (POOL)
    {
      POOL.offer(this);
      return;
    }
  }

  @Override
  public final synchronized void reset()
    throws IOException
  {
    stream.reset();
  }

  @Override
  public final long skip(long byteCount)
    throws IOException
  {
    try
    {
      return stream.skip(byteCount);
    }
    catch (IOException localIOException)
    {
      exception = localIOException;
      throw localIOException;
    }
  }
}
