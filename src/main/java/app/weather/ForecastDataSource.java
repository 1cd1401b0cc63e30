/*
 * Gives Glide a disk LRU cache factory rooted in the app's cache directory, using Glide's default
 * subfolder name and its default size limit.
 */
package app.weather;

import android.content.Context;

import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;

/**
 * Glide disk cache in the app's cache dir ("image_manager_disk_cache").
 */
public final class ForecastDataSource extends DiskLruCacheFactory {

    public ForecastDataSource(Context context) {
        super(context.getCacheDir().getPath(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR, DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE);
    }

}
