/*
 * Named task that calls A(2, 0, false) on the connection's x and hands any IOException to the
 * connection's b. It returns -1 either way.
 */
package unnamed

import java.io.IOException
import okhttp3.internal.http2.b

class ConnectionTask(
    name: String,
    private val connection: b
) : NamedTask(name, true) {
    override fun execute(): Long {
        try {
            connection.x.A(2, 0, false)
        } catch (e: IOException) {
            connection.b(e)
        }
        return -1L
    }
}
