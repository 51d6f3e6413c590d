/*
 * Pairs an exposure value with a version that defaults to the creation time in milliseconds.
 */
package unnamed

/**
 * 曝光值及其版本的数据类。
 * @property evValue 曝光值
 * @property evVersion 版本号
 */
data class EvVersion(
    val evValue: Float,
    val evVersion: Long = System.currentTimeMillis(),
) {
    override fun toString(): String = "EV(evValue=$evValue, version=$evVersion)"
}
