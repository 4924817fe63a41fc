/*
 * Looks up a key and falls back to a default when the key is absent or mapped to null.
 */
package weather;

import java.util.Map;

public abstract class MapUtils {

    public static Object getOrDefault(Map map, String key, Object defaultValue) {
        Object result = map.get(key);
        return result != null ? result : defaultValue;
    }
}
