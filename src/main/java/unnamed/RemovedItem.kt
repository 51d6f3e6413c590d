/*
 * Wraps a removed ProposalContext so that its string form reads Removed[item].
 */
package unnamed

internal class RemovedItem(@JvmField val item: ProposalContext) {
    override fun toString(): String = "Removed[$item]"
}
