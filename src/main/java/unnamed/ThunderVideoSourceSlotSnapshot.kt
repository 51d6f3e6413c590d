/*
 * Read-only data holder for a slot's owner id and owner, its epoch, and its base, override and
 * rollback-pending flags.
 */
package unnamed

import com.yy.yycampro.video.adapter.thunder.ThunderVideoSourceOwner

internal data class ThunderVideoSourceSlotSnapshot(
    val ownerId: String?,
    val epoch: Long,
    val owner: ThunderVideoSourceOwner?,
    val hasBase: Boolean,
    val hasOverride: Boolean,
    val rollbackPending: Boolean,
)
