/*
 * Pooled key type without key fields, so every PooledAttribute equals every other one and all hash
 * to 0. The keys therefore behave as a single key. AttributeFactory creates keys bound to itself,
 * and offer hands a key back to that factory's pool.
 */
package unnamed;

import androidx.annotation.VisibleForTesting;

class AttributeStrategy implements ReadableMarker {

  @Override
  public String toString() {
    // Always prints a fixed text, because the strategy keeps no state of its own.
    return "AttributeStrategy:" + '\n' + "  null";
  }

  @VisibleForTesting
  public static class AttributeFactory extends KeyPoolBase<PooledAttribute> {

    @Override
    public PoolableKey create() {
      return new PooledAttribute(this);
    }
  }

  @VisibleForTesting
  public static class PooledAttribute implements PoolableKey {
    public final AttributeFactory pool;

    public PooledAttribute(final AttributeFactory pool) {
      this.pool = pool;
    }

    @Override
    public void offer() {
      this.pool.offer(this);
    }

    @Override
    public boolean equals(final Object obj) {
      return obj instanceof PooledAttribute;
    }

    @Override
    public int hashCode() {
      int result = 0;
      return result;
    }

    @Override
    public String toString() {
      return StringBuilderOutlines.startBuilder(0, 0, "[", "x", "], ").append((Object) null).toString();
    }
  }

}
