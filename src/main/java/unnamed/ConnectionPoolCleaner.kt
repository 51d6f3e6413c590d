/*
 * Owns an idle connection pool and can evict every connection whose p list is empty, closing each
 * socket after its lock is released. When no connections remain, the pool's cleanup tasks are
 * cancelled.
 */
package unnamed

import java.net.Socket
import java.util.concurrent.TimeUnit

public class ConnectionPoolCleaner(maxIdleConnections: Int, keepAliveDuration: Long, timeUnit: TimeUnit) {

    @JvmField
    val pool = IdleConnectionPool(
        TaskRunner2.INSTANCE,
        maxIdleConnections,
        keepAliveDuration,
        timeUnit
    )

    fun evictIdleConnections():Unit = with (pool) {
        val iterator = this@with.connections.iterator()

        while(iterator.hasNext()) {
            val connection = iterator.next()

            // The check, the removal and the flag are done together under the connection's lock.
            // The socket is closed only after the lock is released; the !! throws if d is null.
            val socket: Socket? = synchronized(connection) {
                if (connection.p.isEmpty()) {
                    iterator.remove()
                    connection.j_2 = true
                    connection.d!!
                } else {
                    null
                }
            }

            if (socket != null) {
                TimeUnits2Helper.closeQuietly(socket)
            }
        }

        // Cancellation applies only once every connection has been removed.
        if (this.connections.isEmpty()) {
            cleanupQueue.cancelAll()
        }
    }


}
