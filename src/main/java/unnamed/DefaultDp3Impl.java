/*
 * Dp3Service implementation that adds no members of its own.
 */
package unnamed;

public class DefaultDp3Impl implements Dp3Service {
}
