/*
 * Reads one setting from the default preferences, picking the typed getter from the default
 * value's class.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsHelper {

    /**
     * Reads key from the default preferences as the type of defaultValue (Boolean, Integer or
     * String); a missing key, a null context or another type gives defaultValue.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        // EqSettings passes a null context until it has been given one; the default then applies.
        if (context == null) {
            return defaultValue;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof String) {
            return prefs.getString(key, (String) defaultValue);
        }
        // Example: a Long default is returned as is, without reading the key.
        return defaultValue;
    }
}
