package app.weather;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one settings store: every value lives in the shared preferences file
 * "com.zalrotra.d3flipclockweather", the file the settings screens write too. Callers from several
 * versions use different member names and argument orders; each form below reads or writes the
 * same entry.
 */
public final class PreferenceStore {

    public static final String PREFS_NAME = "com.zalrotra.d3flipclockweather";

    private static PreferenceStore instance;

    public static synchronized PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore();
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // (context, key, default)

    public String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public void setString(Context context, String key, String value) {
        putString(context, key, value);
    }

    public void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public void writeBoolean(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public void setBoolean(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    // ints: (context, value or default, key)

    public int getInt(Context context, int defaultValue, String key) {
        return prefs(context).getInt(key, defaultValue);
    }

    public int readInt(Context context, int defaultValue, String key) {
        return getInt(context, defaultValue, key);
    }

    public void putInt(Context context, int value, String key) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public void setInt(Context context, int value, String key) {
        putInt(context, value, key);
    }

    public void writeInt(Context context, int value, String key) {
        putInt(context, value, key);
    }

    // longs: (value or default, context, key)

    public long getLong(long defaultValue, Context context, String key) {
        return prefs(context).getLong(key, defaultValue);
    }

    public long readLong(long defaultValue, Context context, String key) {
        return getLong(defaultValue, context, key);
    }

    public void putLong(long value, Context context, String key) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public void setLong(long value, Context context, String key) {
        putLong(value, context, key);
    }

    public void writeLong(long value, Context context, String key) {
        putLong(value, context, key);
    }
}
