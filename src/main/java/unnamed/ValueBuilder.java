/*
 * Something that builds a value of type T; ObjectToStringBuilder implements it for its text.
 */
package unnamed;

public interface ValueBuilder<T> {
}
