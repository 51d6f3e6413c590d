/*
 * Three values kept together, as a pending service request keeps its operation, retry strategy and
 * result callback under one operation id.
 */
package unnamed;

public class ServiceTriple<A, B, C> {
    public final A first;
    public final B second;
    public final C third;

    public ServiceTriple(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
