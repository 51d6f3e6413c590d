package unnamed

/** The cleanup a view detach tracker runs once the view has detached. */
fun interface DetachAction {
    fun invoke()
}
