package tv.athena.live.beauty.core.api

/**
 * Description : 魔法工坊http请求通用回调接口
 */
interface IHttpCallback {

    /**
     * Http 请求成功回调接口
     */
    fun onSuccess(response: String)

    /**
     * Http 请求失败回调接口
     */
    fun onFailed(errorCode: Int)
}
