/*
 * Describes a discovered device whose connection state can be observed.
 */
package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

data class FindListItemData(
    val devicesName: String,
    val ip: String
) {
    val connected = MutableStateFlow(false)
    /**
     * The key joins the name and ip with no separator.
     */
    val key: String = "$devicesName$ip"
}
