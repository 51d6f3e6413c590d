/*
 * A builder subclass that adds nothing to its base builder.
 */
package unnamed;

final class EmptyBuilderStub extends BuilderBase.Builder<Object> {
}
