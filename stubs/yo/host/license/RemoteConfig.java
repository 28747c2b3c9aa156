// Stand-in for the remote config service: the default values from a plain local map.
package yo.host.license;

import java.util.HashMap;
import java.util.Map;

public class RemoteConfig {
    private final Map<String, Object> myDefaults = new HashMap<>();

    public RemoteConfig() {
        myDefaults.put("landscape_unlock_timeout_days", 3L);
        myDefaults.put("free_forecast_day_count", 3L);
        myDefaults.put("exit_confirmation_available", true);
    }

    public Object getValue(String key) {
        return myDefaults.get(key);
    }

    public long getLong(String key) {
        Object value = myDefaults.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(myDefaults.get(key));
    }
}
