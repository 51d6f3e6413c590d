/*
 * Subtype of ValueSource with the same type parameter that adds no members.
 */
package unnamed;

public interface TypedValueSource<T> extends ValueSource<T>
{
}
