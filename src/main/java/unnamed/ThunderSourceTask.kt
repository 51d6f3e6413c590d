/*
 * Runs one source switch on a ThunderVideoSourceController: mode 0 clears the pending slot and any
 * other mode clears the current slot. Each returns -2 when its slot no longer holds this request's
 * binding, passes through a nonzero replaceSource result, and returns 0 on success. The lock is
 * held only to read or clear a slot.
 */
package unnamed

import com.yy.yycampro.video.adapter.thunder.ThunderVideoSourceOwner

class ThunderSourceTask(
    val owner: ThunderVideoSourceController,
    val request: ThunderVideoSourceBinding,
    val mode: Int,
) : () -> Int {

    override fun invoke(): Int =
        when (mode) {
            0 -> tryOverride()
            else -> tryRestore()
        }

    private fun tryOverride(): Int {
        val operation = synchronized(owner.lock) { owner.pending }
        // The pending override no longer belongs to this request
        if (operation == null || operation.binding != request || request.owner != ThunderVideoSourceOwner.OVERRIDE) {
            return -2
        }
        // The fallback is the current binding's source, or defaultSource when no current binding
        // is held.
        val activeSource = synchronized(owner.lock) { owner.current?.source } ?: owner.defaultSource
        val ret = owner.replaceSource(activeSource)
        if (ret != 0) {
            return ret
        }
        synchronized(owner.lock) {
            if (owner.pending === operation) {
                owner.pending = null
            }
        }
        val previousSource = operation.source
        // The old pending source is stopped only if it is not the same object that was just made
        // active.
        if (previousSource !== activeSource) {
            ThunderVideoSourceController.stopSource(previousSource)
        }
        return 0
    }

    private fun tryRestore(): Int {
        val operation = synchronized(owner.lock) { owner.current }
        // The current base binding no longer belongs to this request
        if (operation == null || operation.binding != request || request.owner != ThunderVideoSourceOwner.BASE) {
            return -2
        }
        val overrideSource = synchronized(owner.lock) { owner.pending?.source }
        // While a pending source exists, the active source is left unchanged; only without one
        // does the output fall back to defaultSource.
        if (overrideSource == null) {
            val ret = owner.replaceSource(owner.defaultSource)
            if (ret != 0) {
                return ret
            }
        }
        synchronized(owner.lock) {
            owner.current = null
        }
        val previousSource = operation.source
        // Stopping is skipped when the old source is the same object the pending binding uses.
        if (previousSource !== overrideSource) {
            ThunderVideoSourceController.stopSource(previousSource)
        }
        return 0
    }
}
