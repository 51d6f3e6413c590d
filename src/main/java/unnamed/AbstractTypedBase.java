/*
 * Empty generic abstract base type with a type parameter T and no members.
 */
package unnamed;

public abstract class AbstractTypedBase<T> {}
