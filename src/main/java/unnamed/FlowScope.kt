/*
 * A coroutine scope that also exposes a Flow through its scope property.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

interface FlowScope : CoroutineScope {
    val scope: Flow<*>
}
