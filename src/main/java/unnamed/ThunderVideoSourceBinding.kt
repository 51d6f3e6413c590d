package unnamed

import com.yy.yycampro.video.adapter.thunder.ThunderVideoSourceOwner

/**
 * Thunder 视频源的当前绑定。
 *
 * @property ownerId owner id。
 * @property epoch source epoch。
 * @property owner 绑定的 owner。
 */
data class ThunderVideoSourceBinding(
    val ownerId: String,
    val epoch: Long,
    val owner: ThunderVideoSourceOwner,
)
