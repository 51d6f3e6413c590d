/*
 * Exposes a FlowScope by delegating all its members, and also holds a call.
 */
package unnamed

import io.ktor.client.call.a

class DelegatingFlowSource(
    val call: a,
    val source: FlowScope
) : FlowScope by source
