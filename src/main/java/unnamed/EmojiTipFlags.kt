package unnamed

/** Whether the atmosphere effect tip has been shown in this process. */
object EmojiTipFlags {
    @JvmField
    var enabled: Boolean = false
}
