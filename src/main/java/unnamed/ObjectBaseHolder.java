/*
 * Fixes the boolean binary function type's parameter to Object, adding no members.
 */
package unnamed;

final class ObjectBaseHolder extends FunctionTypes.BooleanBinaryFunction<Object> {
}
