/*
 * Provides a ParentAdapter whose provideResult always returns null.
 */
package unnamed

class NullCapabilityStub : ParentAdapter(), ResultProvider {
    override fun provideResult(): ParentAdapter? = null
}
