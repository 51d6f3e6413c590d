/*
 * A label whose text describe() gives; NullDataFixture, NullTextProvider and NullSentinel extend it.
 */
package unnamed;

public abstract class LabelBase {
    public abstract String describe();
}
