/*
 * Subscribes to a pushed protobuf broadcast through PbService when init is called, and republishes
 * each notify that arrives through a StateFlow. The registration callback hands the decoded
 * message to handleNotify. handleNotify logs the message and emits it on the IO coroutine scope.
 * Because a StateFlow keeps only its latest value, a late collector sees the most recent notify,
 * or null before the first one arrives.
 */
package com.yy.yycampro.home.impl.worldcup

import com.yy.AiWorldCupSrv.domain.pb.nano.WorldCupMaterialPb.PWorldCupMaterialNotify
import com.yy.yycampro.baselib.api.worldcup.IWorldCupMaterialService
import com.yy.yycampro.baselib.utils.pb.PbService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import unnamed.CoroutineScopes
import unnamed.DispatchFunction

@ServiceRegister(serviceInterface = IWorldCupMaterialService::class)
class WorldCupMaterialServiceImpl : IWorldCupMaterialService {

    companion object {
        const val TAG = "WorldCupMaterialServiceImpl"

        /**
         * Declared as an extension on the instance so it can reach the private flow. A null notify
         * is logged and dropped, so after its initial null the flow only ever holds real messages.
         */
        /** A material notification from PbService (DispatchFunction's last kind). */
        @JvmStatic
        fun onMaterialNotify(service: WorldCupMaterialServiceImpl, notify: PWorldCupMaterialNotify?) =
            service.handleNotify(notify)

        private fun WorldCupMaterialServiceImpl.handleNotify(notify: PWorldCupMaterialNotify?) {
            if (notify == null) {
                KLog.e(TAG, "PWorldCupMaterialNotify arrive but notify is null")
                return
            }

            KLog.i(TAG, "PWorldCupMaterialNotify arrive: $notify")


            CoroutineScopes.ioScope.launch {
                mNotifyFlow.emit(notify)

            }
        }
    }

    private val mNotifyFlow = MutableStateFlow<PWorldCupMaterialNotify?>(null)

    override val materialNotifyFlow: StateFlow<PWorldCupMaterialNotify?> = mNotifyFlow

    /**
     * This single instance is the message template given to PbService.register and also the key
     * passed to unregister, so both calls must use the same object.
     */
    private val worldCupBroadCast = PWorldCupMaterialNotify()


    override fun init() {


        // Registration happens asynchronously on the IO scope, so init returns before the
        // subscription exists. Broadcasts sent in that gap are not seen.
        CoroutineScopes.ioScope.launch {
            registerWorldCupBroadcast()

        }

    }


    private fun registerWorldCupBroadcast() {
        PbService.register(3334, 100, worldCupBroadCast) { DispatchFunction(this, 29).invoke(it) }


    }

    private fun unregisterWorldCupBroadcast() {
        PbService.unregister(worldCupBroadCast)
    }

}
