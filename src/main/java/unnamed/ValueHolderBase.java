/*
 * Generic value holder that adds nothing to BaseValueBox.
 */
package unnamed;

public class ValueHolderBase<T> extends BaseValueBox<T> {
}
