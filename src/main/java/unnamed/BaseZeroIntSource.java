/*
 * Count source base whose default value is always zero.
 */
package unnamed;

public abstract class BaseZeroIntSource implements CountSource, Priority2 {
  @Override
  public final int getDefault() {
    return 0;
  }
}
