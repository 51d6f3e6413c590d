/*
 * Holds instances in a shared static concurrent map and reports a fixed order of 0. getInstance
 * returns the entry stored under key 0, cast to this type.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public class InstanceRegistry implements Priority2, Orderable {

  public static final ConcurrentHashMap instances
      = new ConcurrentHashMap();

  public static InstanceRegistry getInstance() {
      // The literal autoboxes to Integer, so an entry stored under a different key type, such as
      // Long 0, is not found.
      return (InstanceRegistry) instances.get(0);
  }

  public final void reportError(String error) {
      MediaExportLog.logError(this, "onError: " + error);
      throw null;
  }

  @Override
  public final int getOrder() {
      return 0;
  }
}
