/*
 * The supertype that EmptyBuilderStub names; the first commit does not hold it. EmptyBuilderStub calls no member of it,
 * so it has none.
 */
package unnamed;

final class BuilderBase {

    static class Builder<T> {
    }
}
