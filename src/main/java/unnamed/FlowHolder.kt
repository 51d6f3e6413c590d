/*
 * The beauty repository the engine store hands out (getBeautyRepository): two mutable state
 * flows, the beauty state value, which starts as null, and the smart-light master switch
 * (SmartLightOpen 智能补光总开关), which starts as false.
 */
package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

class FlowHolder {
    val stateFlow = MutableStateFlow<Any?>(null)

    val smartLightOpenFlow: MutableStateFlow<Boolean> = MutableStateFlow(false)
}
