/*
 * Request builder that only adds equality: equals needs the same class plus equal base state.
 */
package unnamed;

public final class TypedBuilder<TranscodeType> extends RequestBuilderBase<TypedBuilder<TranscodeType>, TranscodeType> {
    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof TypedBuilder) && super.equals(obj);
    }

    @Override
    public final int hashCode() {
        // Every instance returns the same hash, which can never conflict with equals.
        return TransitionDefaults.DEFAULT.hashCode();
    }
}
