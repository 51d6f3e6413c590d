/*
 * Immutable snapshot of one RTMP push entry, holding its identity, icons, push state and remote
 * flag.
 */
package unnamed

import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpPushState

/**
 * 推流项数据
 *
 * @property id 唯一标识
 * @property streamName 流名称
 * @property icon 本地图标资源
 * @property remoteIcon 远程图标
 * @property pushState 推流状态
 * @property remote 是否远程推流项
 */
data class RtmpPushSnapshotItem(
    val id: String,
    val streamName: String,
    val icon: Int,
    val remoteIcon: String,
    val pushState: RtmpPushState,
    val remote: Boolean
) {
    /**
     * Prints remote under the label isRemote; all other fields appear under their own names in
     * declaration order.
     */
    override fun toString(): String {
        return "RtmpPushSnapshotItem(id=$id, streamName=$streamName, icon=$icon, remoteIcon=$remoteIcon, pushState=$pushState, isRemote=$remote)"
    }
}
