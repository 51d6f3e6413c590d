package unnamed;

import java.util.HashMap;

public final class KeyMapRegistry {
  public static final HashMap entries = new HashMap<>();
}
