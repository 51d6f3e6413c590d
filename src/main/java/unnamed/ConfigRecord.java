/*
 * Plain mutable record of an app's name, version, key, id, channel and token, plus an untyped
 * extras map.
 */
package unnamed;

import java.util.Map;

public class ConfigRecord {
    public String name;
    public String version;
    public String appKey;
    public String appId;
    public String channel;
    public Map extras;
    public String token;
}
