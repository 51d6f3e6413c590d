package unnamed

/** Reports a component used outside its lifetime; the caller then gives up its work. */
object ComponentChecks {
    fun fail(message: String) = BeautyLog.logError("ComponentChecks", message)
}
