/*
 * Reads a Uint32 count, then that many Uint16 key and string pairs, into the given map.
 */
package tv.athena.live.streambase.services.core;

import java.util.Map;

/**
 * Reads containers written by MarshalContainer.
 */
public final class UnmarshalContainer {
    private UnmarshalContainer() {
    }

    public static void unmarshalMapUint16String(Unpack unpack, Map<Uint16, String> map) {
        // The count is read unsigned as a long, so the loop never sees a negative count.
        long count = unpack.popUint32().longValue();
        for (long i = 0; i < count; i++) {
            Uint16 key = unpack.popUint16();
            // A repeated key keeps its last value.
            map.put(key, unpack.popString());
        }
    }
}
