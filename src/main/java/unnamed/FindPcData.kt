/*
 * A PC found for wireless live linking: its key, the host address to link to, and whether the
 * user has it selected.
 */
package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

data class FindPcData(
    val key: String,
    val ips: String?,
) {
    val selected: MutableStateFlow<Boolean> = MutableStateFlow(false)
}
