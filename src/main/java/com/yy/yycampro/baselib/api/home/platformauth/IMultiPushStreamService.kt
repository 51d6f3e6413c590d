/*
 * Pushing one live to several platforms at once: the session and member state, querying them, and
 * starting or stopping the multi-push.
 */
package com.yy.yycampro.baselib.api.home.platformauth

import com.yy.yycampro.baselib.api.home.platformauth.data.MultiPushMemberInfo
import com.yy.yycampro.baselib.api.home.platformauth.data.MultiPushSessionInfo
import kotlinx.coroutines.flow.StateFlow
import unnamed.StreamTarget

interface IMultiPushStreamService {
    val memberFlow: StateFlow<MultiPushMemberInfo?>
    val sessionFlow: StateFlow<MultiPushSessionInfo?>
    val currentSessionId: Long
    suspend fun querySession(): MultiPushSessionInfo?
    suspend fun queryStreamingMember(): MultiPushMemberInfo?
    suspend fun startMultiPush(targets: List<StreamTarget>): Result<MultiPushSessionInfo>
    fun stopMultiPush()
}
