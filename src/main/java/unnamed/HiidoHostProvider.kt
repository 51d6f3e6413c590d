package unnamed

/** Report hosts of the host apps that have their own, by package name; this app uses the default. */
object HiidoHostProvider {
    val hostUrls: Map<String, String> = emptyMap()
}
