// Stand-in for Huawei AppGallery Connect Remote Config (com.huawei.agconnect.remoteconfig), which Maven Central does not serve: there is no config server, so values are the defaults the app sets; a fetch succeeds with no values.
package com.huawei.agconnect.remoteconfig;

import com.huawei.hmf.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class AGConnectConfig {
    private static AGConnectConfig instance;

    /** What the config server would hold; empty here. Only a test's own call sets it. */
    private static final Map<String, String> serverValues = new HashMap<>();

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> applied = new HashMap<>();

    private AGConnectConfig() {
    }

    public static synchronized AGConnectConfig getInstance() {
        if (instance == null) {
            instance = new AGConnectConfig();
        }
        return instance;
    }

    public synchronized void applyDefault(Map<String, Object> defaults) {
        this.defaults.clear();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            this.defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    /** For tests: the values the config server answers the next fetches with. */
    public static synchronized void setServerValuesForTest(Map<String, String> values) {
        serverValues.clear();
        serverValues.putAll(values);
    }

    public Task<ConfigValues> fetch(long intervalSeconds) {
        synchronized (AGConnectConfig.class) {
            // The interval is ignored and the fetch never fails, unlike AppGallery Connect, which
            // limits how often it fetches.
            return Task.forResult(new ConfigValues(serverValues));
        }
    }

    public synchronized void apply(ConfigValues values) {
        applied.clear();
        applied.putAll(values.values);
    }

    public synchronized String getValueAsString(String key) {
        String value = getValue(key);
        return value != null ? value : "";
    }

    public synchronized Boolean getValueAsBoolean(String key) {
        String value = getValue(key);
        return value != null && ("true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim()));
    }

    public synchronized Long getValueAsLong(String key) {
        String value = getValue(key);
        if (value != null) {
            try {
                return Long.valueOf(value.trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return 0L;
    }

    public synchronized Double getValueAsDouble(String key) {
        String value = getValue(key);
        if (value != null) {
            try {
                return Double.valueOf(value.trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return 0D;
    }

    private String getValue(String key) {
        String value = applied.get(key);
        return value != null ? value : defaults.get(key);
    }
}
