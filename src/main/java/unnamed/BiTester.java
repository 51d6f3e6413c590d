/*
 * Two-argument boolean test over untyped objects.
 */
package unnamed;

public interface BiTester<T1, T2> {
    boolean test(Object obj, Object obj2);
}
