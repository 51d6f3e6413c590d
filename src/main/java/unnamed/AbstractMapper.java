/*
 * Base type that is both a FlowableHolder and a Mapper from T to T, adding nothing.
 */
package unnamed;

public abstract class AbstractMapper<T> extends FlowableHolder<T> implements Mapper<T, T> {
}
