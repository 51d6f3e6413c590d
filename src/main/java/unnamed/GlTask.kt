package unnamed

/** A piece of GL work that a GlExecutor runs on its thread. */
fun interface GlTask {
    fun run()
}
