/*
 * One line of the debug cache listing: name, size, modification time and whether the file is in
 * use or about to be evicted. Kind 0 formats official material files, kind 1 cached audio files.
 */
package unnamed

import com.yy.yycampro.baselib.utils.OfficialMaterialCache
import com.yy.yycampro.baselib.utils.env.lab.LabActivity
import java.text.SimpleDateFormat
import java.util.Date

class CacheLineFormatter(
    val activity: LabActivity,
    val format: SimpleDateFormat,
    val kind: Int
) : (Any?) -> CharSequence {
    override fun invoke(item: Any?): CharSequence {
        var name = ""; var size = 0L; var time = 0L; var inUse = false; var evict = false
        if (kind == 0 && item is OfficialMaterialCache.CacheFileInfo) {
            name = item.name; size = item.sizeBytes; time = item.lastModified; inUse = item.inUse; evict = item.willEvict
        } else if (item is AudioMaterialCache.AudioFile) {
            name = item.name; size = item.sizeBytes; time = item.lastModified; inUse = item.inUse; evict = item.willEvict
        }
        return "$name ${activity.formatSize(size)} ${format.format(Date(time))}" +
            (if (inUse) " [in use]" else "") + (if (evict) " [evict]" else "")
    }
}
