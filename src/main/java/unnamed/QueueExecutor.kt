/*
 * An executor that runs its tasks one at a time, in the order they were handed in.
 */
package unnamed

interface QueueExecutor : SimpleExecutor
