/*
 * Binds BooleanBinaryFunction to Object and adds no members of its own.
 */
package unnamed;

final class EmptyTypedHolder extends FunctionTypes.BooleanBinaryFunction<Object> {
}
