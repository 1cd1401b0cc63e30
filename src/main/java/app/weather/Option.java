/*
 * Typed option that carries its value with a key and an Updater, which writes the key bytes and a
 * value into a MessageDigest. The three factories differ only in value and updater. of and keyOnly
 * use an updater that does nothing, so those options add nothing to a digest, while withUpdater
 * takes the caller's updater. The key's bytes are encoded on the first updateDigest call and
 * reused after that.
 */
package app.weather;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/**
 * A typed option identified by a string key; equality and hash code depend on the key only.
 *
 * @param <T> The type of the option.
 */
@SuppressWarnings("unused")
public final class Option<T> {

    /** Updates a digest with the option's key bytes and value. */
    public interface Updater<T> {
        void update(@NonNull byte[] buf, @NonNull T o, @NonNull MessageDigest md);
    }

    private static final Updater<Object> EMPTY_UPDATER = new Updater<Object>() {
        @Override
        public final void update(@NonNull byte[] keyBytes, @NonNull Object value, @NonNull MessageDigest md) {

        }
    };

    @NonNull
    public static Option withUpdater(@NonNull String key, @Nullable Number value, @NonNull Updater updater) {
        return new Option<Object>(key, value, updater);
    }

    @NonNull
    public static Option of(@NonNull Object a, @NonNull String k) {
        return new Option<Object>(k, a, EMPTY_UPDATER);
    }

    @NonNull
    public static <T> Option<T> keyOnly(@NonNull String k) {
        return new Option<T>(k, null, (Updater<T>) EMPTY_UPDATER);
    }

    private final String key;
    @Nullable
    private final T value;
    private final Updater<T> updater;
    /**
     * Volatile lazy cache of the key encoded with Key.CHARSET. Two threads may both encode it on
     * first use, but they store equal arrays.
     */
    private volatile byte[] keyBytes;

    private Option(@NonNull String k, @Nullable T val, @NonNull Updater<T> up) {
        // TextUtils.isEmpty is true for both null and "", so either kind of key is rejected.
        if (TextUtils.isEmpty(k)) {
            throw new IllegalArgumentException("Must not be null or empty");
        }
        key = k;
        value = val;
        updater = up;
    }

    /** Returns the value, or null if none was set. */
    @Nullable
    public final T getValue() {
        return value;
    }

    /**
     * The digest receives the t passed in, not the value stored in this option.
     */
    public final void updateDigest(@NonNull T t, @NonNull MessageDigest digest) {
        Updater<T> tupdater = updater;
        if (keyBytes == null) {
            keyBytes = key.getBytes(Key.CHARSET);
        }

        tupdater.update(keyBytes, t, digest);
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof Option) {
            Option<?> other = (Option<?>) o;
            return key.equals(other.key);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return key.hashCode();
    }

    @NonNull
    public final String toString() {
        final StringBuilder sb = LogHelper.newBuilder("Option{");
        sb.append("key='").append(key).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
