/*
 * Carries a VIP trial's status, start and end times, remaining seconds and user type.
 */
package unnamed

import com.yy.yycampro.baselib.api.vip.UserType
import com.yy.yycampro.baselib.api.vip.VipTrialStatus

data class VipTrialInfo(
    val trialStatus: VipTrialStatus,
    val trialStartTime: Long,
    val trialEndTime: Long,
    val leftSeconds: Long,
    val userType: UserType
)
