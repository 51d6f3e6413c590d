/*
 * The uris this client is subscribed to, as broadcasts and as unicasts. Mob routes an incoming
 * frame by looking its uri up here, reading the lists under the class lock. Entries are Long.
 */
package unnamed;

import java.util.ArrayList;

public final class SubscriptionRegistry {
    public static ArrayList<Long> broadcastUris = new ArrayList<>();
    public static ArrayList<Long> unicastUris = new ArrayList<>();

    private SubscriptionRegistry() {
    }
}
