package unnamed

/**
 * 全局 feature 开关。
 */
object FeatureFlags {

    /** 主开关。默认 false。 */
    @JvmField
    var enabled = false
}
