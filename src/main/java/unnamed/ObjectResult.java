/*
 * A boolean-valued unary function type over Object that adds no members.
 */
package unnamed;

final class ObjectResult
extends FunctionTypes.BooleanUnaryFunction<Object> {
}
