/*
 * Mapping function from FlowableHolder to FlowableResult whose apply always ends by throwing.
 */
package unnamed;

final class ToFlowableMapper implements MapFunction2<FlowableHolder<Object>, FlowableResult<Object>> {
    @Override
    public final FlowableResult<Object> apply(FlowableHolder<Object> t) {
        throw null;
    }
}
