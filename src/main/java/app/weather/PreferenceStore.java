/*
 * Wraps the app's single shared preferences file in a lazily created singleton, with typed getters
 * and setters and a JSON backup. Every setter writes with apply, so a write reaches memory at once
 * and disk later. Aliases such as setString, writeBoolean or readLong only forward to one base
 * method per type. The tags that saveSettings writes are the only ones loadSettings understands.
 */
package app.weather;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The app's one settings store: every value lives in the shared preferences file
 * "com.zalrotra.d3flipclockweather", the file the settings screens write too. Callers from several
 * versions use different member names and argument orders; each form below reads or writes the
 * same entry.
 */
public final class PreferenceStore {

    public static final String PREFS_NAME = "com.zalrotra.d3flipclockweather";

    private static PreferenceStore instance;

    /**
     * Synchronized so two threads cannot each create an instance; the object holds no state of its
     * own.
     */
    public static synchronized PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore();
        }
        return instance;
    }

    /**
     * The context is asked each time, and the platform returns the same preferences object for the
     * same name within a process.
     */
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
        // Ints take (context, value, key) and longs take (value, context, key), unlike strings and
        // booleans, so callers must follow each type's order.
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

    // settings backup: every entry as key -> [type, value] in a JSON file

    /** Writes every entry to file, for loadSettings; false when the file can't be written. */
    public boolean saveSettings(Context context, File file) {
        try (FileWriter out = new FileWriter(file)) {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, ?> e : prefs(context).getAll().entrySet()) {
                Object v = e.getValue();
                // Each value is tagged by its type: b, i, l, f and s for booleans, ints, longs,
                // floats and string sets, and t for strings. Example: an int 3 under key k becomes
                // "k": ["i", 3].
                String type = v instanceof Boolean ? "b" : v instanceof Integer ? "i" : v instanceof Long ? "l"
                        : v instanceof Float ? "f" : v instanceof Set ? "s" : "t";
                // String sets become JSON arrays so that loadSettings can rebuild them item by
                // item.
                json.put(e.getKey(), new JSONArray().put(type).put(v instanceof Set ? new JSONArray((Set<?>) v) : v));
            }
            out.write(json.toString());
            return true;
        } catch (Exception e) {
            // Any failure ends in false; the writer has already truncated the file, so it may be
            // left empty.
            e.printStackTrace();
            return false;
        }
    }

    /** Replaces every entry with the ones saveSettings wrote to file; false when it can't be read. */
    public boolean loadSettings(Context context, File file) {
        try {
            StringBuilder text = new StringBuilder();
            try (BufferedReader in = new BufferedReader(new FileReader(file))) {
                // Joining lines without breaks is enough because toString keeps line breaks inside
                // JSON strings escaped.
                for (String line; (line = in.readLine()) != null; ) text.append(line);
            }
            JSONObject json = new JSONObject(text.toString());
            // Clearing comes first in the same editor, so keys missing from the file are removed.
            // Nothing is applied until commit, so a parse error part-way leaves the stored
            // settings as they were.
            SharedPreferences.Editor editor = prefs(context).edit().clear();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONArray entry = json.getJSONArray(key);
                switch (entry.getString(0)) {
                    case "b": editor.putBoolean(key, entry.getBoolean(1)); break;
                    case "i": editor.putInt(key, entry.getInt(1)); break;
                    case "l": editor.putLong(key, entry.getLong(1)); break;
                    // Floats come back through double, since the JSON stores them as plain
                    // numbers.
                    case "f": editor.putFloat(key, (float) entry.getDouble(1)); break;
                    case "s": {
                        Set<String> set = new HashSet<>();
                        JSONArray items = entry.getJSONArray(1);
                        for (int i = 0; i < items.length(); i++) set.add(items.getString(i));
                        editor.putStringSet(key, set);
                        break;
                    }
                    // The t tag and any unknown tag are restored as strings.
                    default: editor.putString(key, entry.getString(1));
                }
            }
            // commit writes synchronously and reports whether it succeeded, unlike the apply used
            // by the setters.
            return editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
