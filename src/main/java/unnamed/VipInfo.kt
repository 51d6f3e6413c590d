/*
 * Holds one user's membership snapshot and answers access questions by looking up membership
 * windows by type.
 */
package unnamed

import com.yy.yycampro.baselib.api.vip.MembershipStatus
import com.yy.yycampro.baselib.api.vip.MembershipType
import com.yy.yycampro.baselib.api.vip.RequestDomain
import com.yy.yycampro.baselib.api.vip.SourceType

data class VipInfo(
    val uid: Long,
    val requestDomain: RequestDomain,
    val membershipWindows: List<MembershipWindow>,
    val userStage: UserStage,
    val globalLimitFree: GlobalLimitFree,
    val trial: TrialInfo?,
    val serverTime: Long,
) {
    /**
     * Empty snapshot: zero uid and time, UNKNOWN domain, no windows, default stage and limit-free
     * settings, and no trial.
     */
    constructor() : this(
        0L,
        RequestDomain.UNKNOWN,
        emptyList(),
        UserStage(),
        GlobalLimitFree(),
        null,
        0L,
    )

    /**
     * Returns the first window of that type, so any later duplicates of the same type are ignored.
     */
    fun findWindow(type: MembershipType): MembershipWindow? =
        membershipWindows.find { it.membershipType == type }

    /**
     * Counts only ACTIVE windows whose source is not a trial; a missing window has a null status
     * and so never counts.
     */
    fun hasActiveVip(): Boolean {
        val vipWindow = findWindow(MembershipType.VIP_PLUS)
        if (vipWindow?.status == MembershipStatus.ACTIVE && vipWindow?.sourceType != SourceType.TRIAL) return true
        val mobileWindow = findWindow(MembershipType.MOBILE_VIP)
        if (mobileWindow?.status == MembershipStatus.ACTIVE && mobileWindow?.sourceType != SourceType.TRIAL) return true
        return false
    }

    /**
     * Unlike hasActiveVip, trial windows count here, and an enabled global limit-free setting
     * grants access even with no windows.
     */
    fun hasFreeAccess(): Boolean =
        globalLimitFree.enabled ||
            findWindow(MembershipType.VIP_PLUS)?.status == MembershipStatus.ACTIVE ||
            findWindow(MembershipType.MOBILE_VIP)?.status == MembershipStatus.ACTIVE
}
