/*
 * Source of the logged-in beauty user. The uid (0 when nobody is logged in) is read under the
 * names the data classes use: elapsedTime, uid, state, getUserId(), currentUid() or invoke().
 */
package unnamed

import kotlinx.coroutines.flow.StateFlow

interface StateSource {
    fun getStateFlow(): StateFlow<LoginedUser?>

    val elapsedTime: Long

    val uid: Long get() = elapsedTime

    val state: Long get() = elapsedTime

    fun getUserId(): Long = elapsedTime

    fun currentUid(): Long = elapsedTime

    operator fun invoke(): Long = elapsedTime
}
