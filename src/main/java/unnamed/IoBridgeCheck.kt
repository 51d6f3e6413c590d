package unnamed

/** Remembers whether libcore's IoBridge.createMessageForException was looked up and found. */
object IoBridgeCheck {
    @JvmField var checked: Boolean = false
    @JvmField var available: Boolean = false
}
