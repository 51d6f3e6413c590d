/*
 * A mapping interface whose single method takes and returns Object; the type parameters are not
 * used.
 */
package unnamed;

public interface Mapper<T1, T2, R> {

     Object apply(Object value);
}
