/*
 * Subclass of GenericBase that adds no members and passes its type parameter through.
 */
package unnamed;

public class TypedBase<T> extends GenericBase<T> {}
