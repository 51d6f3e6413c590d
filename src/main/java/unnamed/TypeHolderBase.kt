/*
 * An empty internal class that carries only the type parameter Base.
 */
package unnamed

internal class TypeHolderBase<Base>
