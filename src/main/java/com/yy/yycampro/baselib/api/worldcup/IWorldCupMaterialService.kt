/*
 * World cup material notices pushed by the server, published as a flow once init has run.
 */
package com.yy.yycampro.baselib.api.worldcup

import com.yy.AiWorldCupSrv.domain.pb.nano.WorldCupMaterialPb.PWorldCupMaterialNotify
import kotlinx.coroutines.flow.StateFlow

interface IWorldCupMaterialService {
    val materialNotifyFlow: StateFlow<PWorldCupMaterialNotify?>
    fun init()
}
