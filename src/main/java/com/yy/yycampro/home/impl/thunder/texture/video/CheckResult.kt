/*
 * Lists the possible outcomes of a local video playability check. Only Unsupported and CheckFailed
 * carry error details.
 */
package com.yy.yycampro.home.impl.thunder.texture.video

/**
 * 本地视频的可播性检查结果。
 */
internal sealed class CheckResult {
    object Ready : CheckResult()
    object FileUnavailable : CheckResult()
    object Timeout : CheckResult()
    data class Unsupported(val errorCodeName: String?, val message: String?) : CheckResult()
    data class CheckFailed(val message: String?) : CheckResult()
}
