/*
 * Immutable value holding the lbs and ap host/port pairs, with equality, hashing and text form
 * defined over exactly those four fields.
 */
package unnamed

import com.google.errorprone.annotations.Keep

/**
 * 直播环境配置(测试环境). [lbsIp] lbs ip, [lbsPort] lbs port, [apIp] ap srv ip, [apPort] ap srv port
 */
@Keep
class HydraEnv (
    val lbsIp: String,
    val lbsPort: Int,
    val apIp: String,
    val apPort: Int
) {
    override fun equals(other: Any?): Boolean {
        return this === other || other is HydraEnv &&
            lbsIp == other.lbsIp &&
            lbsPort == other.lbsPort &&
            apIp == other.apIp &&
            apPort == other.apPort
    }

    override fun hashCode(): Int {
        // Seeded with a constant, so the seed adds the same term to every instance's hash.
        var result = true.hashCode()
        result = 31 * result + lbsIp.hashCode()
        result = 31 * result + lbsPort
        result = 31 * result + apIp.hashCode()
        result = 31 * result + apPort.hashCode()
        return result
    }

    override fun toString(): String {
        // isTestEnv is always printed as true.
        return "HydraEnv(isTestEnv=${true}, lbsIp=$lbsIp, lbsPort=$lbsPort, apIp=$apIp, apPort=$apPort)"
    }
}
