/*
 * The item that a RemovedItem holds; it declares no members.
 */
package unnamed

interface ProposalContext
