/*
 * Process-wide cache of running-process lists for the privacy hooks, keyed by query.
 */
package unnamed;

import java.util.HashMap;

public final class ProcessMapRegistry {
  public static final HashMap values = new HashMap<>();
}
