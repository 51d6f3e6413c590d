/*
 * The supertype that DefaultDp3Impl names; the first commit does not hold it. DefaultDp3Impl calls no member of it,
 * so it has none.
 */
package unnamed;

public interface Dp3Service {
}
