package app.weather;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Key;

import java.io.File;

/**
 * Interface to the Disk cache.
 */
public interface DiskCache 
{
    /**
     * Declares no methods, so it serves only as a type.
     */
    interface Factory 
    {
    }

    /**
     * Writes an entry's data to a file.
     */
    public interface Writer 
    {
        /**
         * Writes data to the given file.
         *
         * @param file The File to write to
         */
        boolean write(@NonNull File file);
    }

    /**
     * Returns the file for the given key, or null.
     */
    @Nullable
    File get(Key cacheKey);

    /**
     * Stores an entry for the given key.
     *
     * @param key    The key to write the value to.
     * @param writer The writer that will write the data for the given key.
     */
    void put(Key key, Writer writer);
}
