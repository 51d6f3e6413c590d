/*
 * Process-wide cache of installed-package lists for the privacy hooks, keyed by query.
 */
package unnamed;

import java.util.HashMap;

public final class PackageMapRegistry {
  public static final HashMap values = new HashMap<>();
}
