/*
 * Holds one static raw HashMap shared process-wide; HashMap itself is unsynchronized.
 */
package unnamed;

import java.util.HashMap;

public final class ValueMapRegistry {
  public static final HashMap values = new HashMap<>();
}
