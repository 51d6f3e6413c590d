/*
 * Pairs a render index with whether instance state should be saved (by default it is).
 */
package unnamed

data class RenderParams(val renderIndex: Int, val saveInstanceState: Boolean = true)
