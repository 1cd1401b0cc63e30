/*
 * Base Glide data fetcher that loads data of type T from a content URI. Subclasses supply openData
 * and closeData. loadData opens the data through the ContentResolver, keeps it for cleanup and
 * hands it to the callback. cleanup later closes whatever was opened.
 */
package app.weather;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class ContentUriFetcher<T> implements DataFetcher<T>
{
  private T data;
  private final ContentResolver resolver;
  private final Uri uri;

  public ContentUriFetcher(ContentResolver resolver, Uri uri)
  {

    this.resolver = resolver;
    this.uri = uri;
  }

  @Override
  public final void cleanup()
  {
    // Does nothing if loadData never succeeded. An IOException from closeData is swallowed, and
    // the field keeps its reference.
    T localObject = data;
    if (localObject != null)
      try
      {
        closeData(localObject);
        return;
      }
      catch (IOException localIOException)
      {
      }
  }

  protected abstract void closeData(T paramObject)
          throws IOException;

  @Override
  public final void cancel()
  {
  }

  @Override
  @NonNull
  public final DataSource getDataSource()
  {
    // Reports the data as local, so Glide treats it as coming from the device rather than a remote
    // source.
    return DataSource.LOCAL;
  }

  @Override
  public final void loadData(@NonNull Priority paramLoadPriority, @NonNull DataFetcher.DataCallback<? super T> paramCallback)
  {
    try
    {
      Uri localUri = uri;
      // The opened value is stored before the callback runs, so cleanup can close it even if the
      // consumer keeps it.
      paramCallback.onDataReady(data = (T) openData(resolver, localUri));
      return;
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
      if (Log.isLoggable("LocalUriFetcher", 3));
      // Only FileNotFoundException becomes a load failure; other runtime exceptions from openData
      // propagate to the caller.
      paramCallback.onLoadFailed(localFileNotFoundException);
    }
  }

  protected abstract Object openData(ContentResolver paramContentResolver, Uri paramUri)
          throws FileNotFoundException;
}
