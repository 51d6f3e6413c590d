package unnamed

import com.google.gson.reflect.TypeToken
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemData

/**
 * Gson TypeToken capturing the generic type `List<RtmpItemData?>?` so such lists can be
 * deserialized with their element type.
 */
internal class RtmpItemListToken : TypeToken<List<RtmpItemData?>?>()
