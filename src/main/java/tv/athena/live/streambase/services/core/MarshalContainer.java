/*
 * Writes a Uint16-to-String map as a Uint32 count followed by key and string pairs.
 */
package tv.athena.live.streambase.services.core;

import java.util.Map;

/**
 * Writes containers: a 32-bit entry count, then each entry.
 */
public final class MarshalContainer {
    private MarshalContainer() {
    }

    public static void marshalMapUint16String(Pack pack, Map<Uint16, String> map) {
        pack.push(new Uint32(map.size()));
        // Entries go out in the map's iteration order, and each value is written by
        // Pack.push(String).
        for (Map.Entry<Uint16, String> entry : map.entrySet()) {
            pack.push(entry.getKey());
            pack.push(entry.getValue());
        }
    }
}
