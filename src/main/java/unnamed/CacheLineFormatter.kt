/*
 * One line of the lab's cache listing: the file's name, size, time and whether it is in use or next
 * to be evicted. Kind 0 formats an official material file, kind 1 a cached audio file.
 */
package unnamed

import com.yy.yycampro.baselib.utils.OfficialMaterialCache
import com.yy.yycampro.baselib.utils.env.lab.LabActivity
import java.text.SimpleDateFormat
import java.util.Date

class CacheLineFormatter(
    private val activity: LabActivity,
    private val format: SimpleDateFormat,
    private val kind: Int
) : (Any?) -> CharSequence {
    override fun invoke(item: Any?): CharSequence {
        return when (kind) {
            0 -> (item as OfficialMaterialCache.CacheFileInfo).let {
                line(it.name, it.sizeBytes, it.lastModified, it.inUse, it.willEvict)
            }
            else -> (item as AudioMaterialCache.AudioFile).let {
                line(it.name, it.sizeBytes, it.lastModified, it.inUse, it.willEvict)
            }
        }
    }

    private fun line(name: String, size: Long, time: Long, inUse: Boolean, willEvict: Boolean): String {
        return name + " " + activity.formatSize(size) + " " + format.format(Date(time)) +
            (if (inUse) " 使用中" else "") + (if (willEvict) " 待淘汰" else "")
    }
}
