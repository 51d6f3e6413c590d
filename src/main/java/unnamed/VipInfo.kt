/*
 * A user's membership state as the membership server reports it: the membership windows, the
 * user's stage, the global limited-free offer and the free trial. Missing sections keep the
 * defaults below (no windows, unknown stage, offer off, no trial).
 */
package unnamed

import com.yy.yycampro.baselib.api.vip.DurationType
import com.yy.yycampro.baselib.api.vip.MembershipDomain
import com.yy.yycampro.baselib.api.vip.MembershipStatus
import com.yy.yycampro.baselib.api.vip.MembershipType
import com.yy.yycampro.baselib.api.vip.RequestDomain
import com.yy.yycampro.baselib.api.vip.SourceType
import com.yy.yycampro.baselib.api.vip.Stage
import com.yy.yycampro.baselib.api.vip.UserType
import com.yy.yycampro.baselib.api.vip.WindowRole

data class VipInfo(
    val uid: Long = 0L,
    val requestDomain: RequestDomain = RequestDomain.UNKNOWN,
    val membershipWindows: List<MembershipWindow> = emptyList(),
    val userStage: UserStage = UserStage(),
    val globalLimitFree: VipGlobalLimitFreeInfo = VipGlobalLimitFreeInfo(),
    val trial: VipTrialInfo? = null,
    val serverTime: Long = 0L
) {
    /** A membership window (paid or trial) is in force. */
    fun hasActiveVip(): Boolean = membershipWindows.any { it.status == MembershipStatus.ACTIVE }

    /** VIP features are open: an active membership or the global limited-free offer. */
    fun hasFreeAccess(): Boolean = hasActiveVip() || globalLimitFree.enabled
}

data class MembershipWindow(
    val domain: MembershipDomain,
    val type: MembershipType,
    val actionId: Int,
    val levelName: String,
    val status: MembershipStatus,
    val role: WindowRole,
    val startTime: Long,
    val expireTime: Long,
    val leftSeconds: Long,
    val sourceType: SourceType,
    val isCycle: Int,
    val durationType: DurationType?,
    val duration: Int?,
    val cycleFailed: Int,
    val cyclePayChannel: String
)

data class UserStage(
    val userType: UserType = UserType.UNKNOWN,
    val stage: Stage = Stage.UNKNOWN,
    val mobilePaidEffectiveTime: Long = 0L,
    val mobilePaidEffectiveTimeText: String = "",
    val paidModeEnabled: Boolean = false,
    val oldUserFeatureHit: Boolean = false,
    val leftSeconds: Long = 0L,
    val stageStartTime: Long = 0L,
    val stageEndTime: Long = 0L
)

typealias VipStageInfo = UserStage
