/*
 * ServerEffect extensions: read the face value as a Float, with null or NaN mapped to 0f, and flag
 * ids of 0 or below as invalid.
 */
package unnamed

import tv.athena.live.beauty.core.tempdata.ServerEffect

/**
 * 获取服务端美妆效果的臉型有效值
 */
fun ServerEffect.getSafeFaceDelValue(): Float {
    return faceDelValue?.toFloat()?.let {
        if (it.isNaN()) {
            logInfo("getSafeFaceDelValue", "isNaN=$id")
            0f
        } else {
            it
        }
    } ?: 0f
}

/**
 * 判断id是否无效
 */
fun ServerEffect.isIdInvalid(): Boolean {
    return id <= 0
}
