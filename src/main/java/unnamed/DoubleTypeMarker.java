/*
 * Declares a TypeEncoder for Double that adds no members of its own.
 */
package unnamed;

public class DoubleTypeMarker implements TypeEncoder<Double> {

}
