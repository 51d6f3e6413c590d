package unnamed

/** 池子快照：已分配数 / capacity / 字节数。 */
data class UsbPoolSnapshot(val allocated: Int, val capacity: Int, val bytes: Long)
