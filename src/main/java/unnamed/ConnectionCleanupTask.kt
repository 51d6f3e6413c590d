/*
 * Evicts idle pooled connections and tells the scheduler when to run again. cleanUp scans every
 * connection, counts in-use and idle ones, and tracks the one idle longest. It then closes that
 * one and returns 0 to run again at once. Otherwise it returns the nanoseconds until that
 * connection expires, the full keep-alive duration when all are busy, or -1 when the pool is
 * empty.
 */
package unnamed

import okhttp3.internal.connection.RealConnection

class ConnectionCleanupTask(
    @JvmField val pool: RealConnectionPool,
    name: String,
) : NamedTask(name, true) {
    override fun cleanUp(): Long {
        val now = System.nanoTime()
        // Starting at MIN_VALUE makes the first idle connection always become the longest.
        var longestIdleDurationNs = Long.MIN_VALUE
        var longestIdleConnection: RealConnection? = null

        var inUseConnectionCount = 0
        var idleConnectionCount = 0

        for (connection in pool.connections) {
            synchronized(connection) {
                // If the connection is in use, keep searching.
                if (pool.pruneAndGetAllocationCount(connection, now) > 0) {
                    inUseConnectionCount++
                } else {
                    idleConnectionCount++
                    val idleDurationNs = now - connection.q
                    if (idleDurationNs > longestIdleDurationNs) {
                        longestIdleDurationNs = idleDurationNs
                        longestIdleConnection = connection
                    }
                }
            }
        }

        val keepAliveDurationNs = pool.keepAliveDurationNs
        when {
            // Example: with keep-alive at 300 s, a connection idle for 310 s is evicted; at 200 s
            // idle and within maxIdleConnections, the next branch returns 100 s.
            longestIdleDurationNs >= keepAliveDurationNs || idleConnectionCount > pool.maxIdleConnections -> {
                val connection = longestIdleConnection!!
                synchronized(connection) {
                    if (connection.p.isNotEmpty()) return 0L // No longer idle.
                    // Rechecked under the connection lock: if it gained allocations or its idle
                    // start moved since the scan, nothing is evicted and 0 schedules another pass.
                    if (connection.q + longestIdleDurationNs != now) return 0L // No longer oldest.
                    connection.j_2 = true
                    pool.connections.remove(connection)
                }
                // Closing happens after leaving the synchronized block; an emptied pool also
                // cancels its queued cleanup.
                connection.d!!.closeQuietly()
                if (pool.connections.isEmpty()) pool.cleanupQueue.cancelAll()
                // Clean up again immediately.
                return 0
            }
            idleConnectionCount > 0 -> {
                // A connection will be ready to evict soon.
                return keepAliveDurationNs - longestIdleDurationNs
            }
            inUseConnectionCount > 0 -> {
                // All connections are in use. It'll be at least the keep alive duration 'til we run
                // again.
                return keepAliveDurationNs
            }
            else -> {
                // No connections, idle or in use.
                return -1
            }
        }
    }
}
