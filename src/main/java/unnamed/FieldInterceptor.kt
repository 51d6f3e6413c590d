package unnamed

/** Decides whether decoded stream service replies are dropped; the SDK asks it per frame. */
interface FieldInterceptor {
    fun isIntercepted(): Boolean
}
