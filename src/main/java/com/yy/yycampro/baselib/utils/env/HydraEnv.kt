/*
 * Holds LBS and AP host and port pairs as a data class whose generated equality compares only the
 * four constructor properties.
 */
package com.yy.yycampro.baselib.utils.env

import com.google.errorprone.annotations.Keep

@Keep
data class HydraEnv constructor(
    val lbsIp: String,
    val lbsPort: Int,
    val apIp: String,
    val apPort: Int
) {
    val isTestEnv: Boolean = true

    // isTestEnv 参与哈希与字符串输出，但不参与相等比较（恒为 true）
    override fun hashCode(): Int {
        // Hashing starts from isTestEnv, then folds in each field with the multiplier 31.
        var result = isTestEnv.hashCode()
        result = result * 31 + lbsIp.hashCode()
        result = result * 31 + lbsPort.hashCode()
        result = result * 31 + apIp.hashCode()
        result = result * 31 + apPort.hashCode()
        return result
    }

    override fun toString(): String =
        "HydraEnv(isTestEnv=$isTestEnv, lbsIp=$lbsIp, lbsPort=$lbsPort, apIp=$apIp, apPort=$apPort)"
}
