/*
 * Glide Key that writes nothing into the disk cache digest, so it never changes a cache key;
 * toString returns a fixed label.
 */
package app.weather;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public final class EmptySignature implements Key 
{
    private static final EmptySignature instance = new EmptySignature();

    /**
     * Private, so getInstance returns the only instance.
     */
    private EmptySignature() 
    {
    }

    @NonNull
    public static EmptySignature getInstance() 
    {
        return instance;
    }

    @Override
    public final void updateDiskCacheKey(@NonNull MessageDigest messageDigest) 
    {
    }

    @Override
    public final String toString() 
    {
        return "EmptySignature";
    }
}
