/*
 * A ParentAdapter that acts as a ResultProvider which always provides null.
 */
package unnamed

class FallbackNode : ParentAdapter(), ResultProvider {
    override fun provideResult(): ParentAdapter? = null
}
