/*
 * A DataLoader typed to Double that declares no members of its own.
 */
package unnamed;

public class DoubleProvider implements DataLoader<Double> {
}
