package unnamed

/** Refuses a camera call made with an argument the service cannot take. */
object CameraChecks {
    fun fail(message: String): Nothing = throw IllegalArgumentException(message)
}
