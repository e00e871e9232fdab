package oracle.cloud.mobile.config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The mobile backend's settings, read from the settings JSON: baseUrl, mobileBackendID,
 * anonymousKey, applicationKey, offlineAuthEnabled, testUsers and testUserPasswords.
 */
public class BaseConfig {

    static final String APPLICATION_KEY = "applicationKey";
    private final Parser parser;

    public BaseConfig(JSONObject settings) {
        this.parser = new Parser(settings);
    }

    public Parser getParser() {
        return parser;
    }

    public String getAppKey() {
        // Read on each call; null when the setting is missing.
        return parser.getString(APPLICATION_KEY);
    }

    /**
     * Reads single settings; a missing key gives null, false or an empty list.
     */
    public static class Parser {

        private final JSONObject settings;

        Parser(JSONObject settings) {
            this.settings = settings;
        }

        public String getString(String key) {
            // isNull is true for a missing key and for JSON null, so both give null rather than a
            // string.
            return settings.isNull(key) ? null : settings.optString(key);
        }

        public boolean getBoolean(String key) {
            // Gives false when the key is missing.
            return settings.optBoolean(key);
        }

        public List getList(String key) {
            List<Object> list = new ArrayList<>();
            JSONArray array = settings.optJSONArray(key);
            // A missing key or a non-array value gives an empty list; elements keep their JSON
            // types.
            for (int i = 0; array != null && i < array.length(); i++) {
                list.add(array.opt(i));
            }
            return list;
        }
    }
}
