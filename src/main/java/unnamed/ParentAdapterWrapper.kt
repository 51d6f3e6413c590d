/*
 * Wraps a ParentAdapter; provideResult returns the wrapped delegate rather than the wrapper.
 */
package unnamed

internal class ParentAdapterWrapper(val delegate: ParentAdapter) : ParentAdapter(), ResultProvider {
    override fun provideResult(): ParentAdapter {
        return delegate
    }
}
