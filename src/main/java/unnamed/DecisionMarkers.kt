/*
 * Holds decision marker values and turns a proposal into a ProposalContext.
 */
package unnamed

object DecisionMarkers {
    @JvmField
    val conditionFalse: Any?

    @JvmField
    val removePrepared: Any?

    @JvmField
    val noDecision: Any

    init {
        conditionFalse = NamedValue("CONDITION_FALSE")
        removePrepared = NamedValue("REMOVE_PREPARED")
        noDecision = NamedValue("NO_DECISION")
    }

    @JvmStatic
    fun unwrap(proposal: Any): ProposalContext {
        if (proposal is RemovedItem) return proposal.item
        return proposal as ProposalContext
    }
}
