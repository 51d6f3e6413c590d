package tv.athena.live.beauty.core.api

/**
 * 检测文件信息
 */
interface IMediaFileChecker {

    /**
     * 异步检测
     * @param localFilePath File path
     * @return 错误码，含义参考[CheckResult]
     */
    suspend fun check(localFilePath: String): CheckResult

    /**
     * 同步检测
     * @param localFilePath File path
     * @return 错误码，含义参考[CheckResult]
     */
    @Throws(InterruptedException::class)
    fun checkSync(localFilePath: String): CheckResult

    /**
     * 检测后返回对应错误信息及错误码
     * @property code 错误码
     * @property msg 如果有错误的话，错误的描述
     */
    data class CheckResult internal constructor(val code: Int, val msg: String?)

}
