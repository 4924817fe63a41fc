/*
 * Holds a fixed array of API key strings and returns the name of the app's preferences store.
 */
package weather;

public abstract class AppConfig {

    public static final String[] apiKeys = {
        "YOUR_API_KEY_1",
        "YOUR_API_KEY_2",
        "YOUR_API_KEY_3",
        "YOUR_API_KEY_4",
        "YOUR_API_KEY_5",
        "YOUR_API_KEY_6",
    };

    public static String preferencesName() {
        return "renrovia.noaaweather_preferences";
    }
}
