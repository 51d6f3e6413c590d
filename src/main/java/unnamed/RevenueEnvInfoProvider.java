/*
 * Wraps a revenue config's business environment map as one JSON string in a new single-entry
 * HashMap, or returns null when the config gives no map.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import tv.athena.revenue.api.MiddleRevenueConfig;

class RevenueEnvInfoProvider implements EnvInfoProvider {
    public final MiddleRevenueConfig config;

    public RevenueEnvInfoProvider(MiddleRevenueConfig config) {
        this.config = config;
    }

    @Override
    public final HashMap getEnvInfo() {
        Map<String, String> bzEnvInfo = this.config.getBzEnvInfo();
        if (bzEnvInfo != null) {
            HashMap map = new HashMap();
            // JSONObject serializes the whole map into that one value, so a non-null result always
            // has exactly one entry.
            map.put("", new JSONObject(bzEnvInfo).toString());
            return map;
        }
        return null;
    }
}
