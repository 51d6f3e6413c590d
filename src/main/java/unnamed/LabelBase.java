/*
 * A label whose text describe() gives; NullDataFixture and NullTextProvider extend it.
 */
package unnamed;

public abstract class LabelBase {
    public abstract String describe();
}
