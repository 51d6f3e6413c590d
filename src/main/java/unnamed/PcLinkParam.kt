/*
 * One PC link attempt: the connection id (cid), the link's trace id, USB (1) or Wi-Fi (2), the
 * PC addresses and the PC found by discovery, if any. A link request asks the streaming engine to
 * connect that cid over the given type and addresses.
 */
package unnamed

data class PcLinkParam(
    val cid: String,
    val linkId: Int,
    val connectType: Int,
    val ips: ArrayList<String>,
    val pc: Any?
) {
    /** The found PC of this link as a find-list row (its key and addresses); null for a USB link. */
    val selectedItem: FindListItemData?
        get() = (pc as? FindPcData)?.let { FindListItemData(it.key, it.ips.orEmpty()) }
}

data class PcLinkRequest(val cid: String, val connectType: Int, val ips: ArrayList<String>)
