/*
 * Holds one saved beauty history entry: a name, a dataFlat string, a time, a base64 screenshot, a
 * server id defaulting to 0 and a local cache key that defaults to a fresh random UUID per
 * instance.
 */
package tv.athena.live.beauty.component.ui.newui.effect.entity

import androidx.annotation.Keep
import java.util.UUID
import kotlin.jvm.Transient
import unnamed.ResourceState

@Keep
class BeautyHistoryItem(
    var name: String,
    val dataFlat: String,
    val time: Long,
    /**
     * 示例图片的base64
     */
    val screenshotPic: String,
    val id: Long = 0L,
    /**
     * 本地存缓存的key
     */
    val localId: String = UUID.randomUUID().toString(),
    /**
     * 示例图片的url
     */
    var screenshotPicUrl: String = ""
) {

    /**
     * Marked transient, so JVM serialization and serializers that honour transient leave this
     * runtime-only state out.
     */
    @Transient
    var resourceState: ResourceState? = null

    override fun toString(): String {
        // Only the base64 screenshot's length is printed, so the image text never reaches log
        // lines.
        return "BeautyHistoryItem(name='$name', time=$time, id=$id, " +
                "localId='$localId', " +
                "screenshotPicUrl='$screenshotPicUrl', " +
                "screenshotPic='${screenshotPic.length}', " +
                "resourceState=$resourceState, " +
                "dataFlat='$dataFlat')"
    }
}
