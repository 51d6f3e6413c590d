/*
 * Subclass of CompatBase that adds no members and inherits all of its behavior unchanged.
 */
package unnamed;

public class LegacyAdapter extends CompatBase {
}
