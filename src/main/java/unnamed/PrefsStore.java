/*
 * Wraps the private "Settings" SharedPreferences file. Each getter reads the raw value through
 * getAll and converts it according to its stored type. Each putter writes one key and commits it
 * with apply, and listeners are attached to the same file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preference file, "Settings". The typed getters also accept what the preference
 * widgets persist: a ListPreference stores strings, so getFloat and getInt parse them.
 */
public class PrefsStore {
    public final SharedPreferences preferences;

    public PrefsStore(Context context) {
        preferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        Object value = preferences.getAll().get(key);
        // Only a stored Boolean is returned; a string such as "true" or a missing key gives
        // defValue.
        return value instanceof Boolean ? (Boolean) value : defValue;
    }

    public String getString(String key, String defValue) {
        Object value = preferences.getAll().get(key);
        // Any stored type is turned into text by String.valueOf, so an int 5 reads as "5". Only a
        // missing key gives defValue.
        return value == null ? defValue : String.valueOf(value);
    }

    public float getFloat(String key, float defValue) {
        Object value = preferences.getAll().get(key);
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        if (value instanceof String) {
            try {
                return Float.parseFloat((String) value);
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }

    /**
     * Every path returns a value, so the boxed Integer is never null.
     */
    public Integer getInt(String key, int defValue) {
        Object value = preferences.getAll().get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                // The string is parsed as a float and then truncated, so "2.7" gives 2 and "-1.5"
                // gives -1. Text that is not a number, such as "abc", falls back to defValue.
                return (int) Float.parseFloat((String) value);
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }

    public void putBoolean(String key, boolean value) {
        // apply updates the in-memory value at once, so the getters see it at once, and writes it
        // to disk later.
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // SharedPreferences keeps its listeners weakly, so the caller must hold its own reference
        // or the listener may stop being called.
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
