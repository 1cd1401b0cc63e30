/*
 * Disk cache factory that holds a context and the fixed cache name image_manager_disk_cache.
 */
package app.weather;

import android.content.Context;

final class ImageDiskCacheFactory implements DiskCache.Factory
{
  final String cacheName;
  final Context context;

  ImageDiskCacheFactory(Context paramContext)
  {
    context = paramContext;
    cacheName = "image_manager_disk_cache";
  }
}
