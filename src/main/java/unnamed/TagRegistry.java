package unnamed;

import java.util.HashMap;

/* Holds a key name; all instances share one static map. */
public final class TagRegistry {
   public static final HashMap cache = new HashMap<>();
   public final String key;

   public TagRegistry(String keyName) {
      this.key = keyName;
   }
}
