/*
 * Hook for Param-taking handlers whose install reads a client member, then throws
 * NullPointerException without registering anything.
 */
package unnamed

class ClientPluginInstaller<Param, Event : ClientEvent<Param>> : ClientHandlerHook<(Param) -> Unit> {
    override fun install(client: io.ktor.client.a, handler: (Param) -> Unit) {
        // Requires the client's monitor; this hook always throws.
        val monitor = client.j
        monitor.javaClass
        throw NullPointerException()
    }
}
