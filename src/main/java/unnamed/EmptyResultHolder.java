/*
 * Package-private specialization of FunctionTypes.BooleanUnaryFunction for Object, adding no
 * members.
 */
package unnamed;

final class EmptyResultHolder extends FunctionTypes.BooleanUnaryFunction<Object> { }
