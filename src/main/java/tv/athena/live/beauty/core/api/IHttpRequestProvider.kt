package tv.athena.live.beauty.core.api

/**
 * Description : 魔法工坊http请求通用接口，提供app使用自己的http框架实现方式
 */
interface IHttpRequestProvider {

    /**
     * 是否有可用网络
     */
    fun isNetworkAvailable(): Boolean

    /**
     * 可用的http get请求接口
     */
    fun getRequest(url: String, header: Map<String, String>?, callback: IHttpCallback?)

    /**
     * 可用的http post请求接口，body为字符串
     */
    fun postRequest(
        url: String,
        header: Map<String, String>?,
        body: String?,
        callback: IHttpCallback?
    )

    /**
     * 可用的http post请求接口，请求的是string的jsonbody格式
     */
    fun postRequestWithJsonBody(
        url: String,
        header: Map<String, String>?,
        body: String?,
        callback: IHttpCallback?
    )

    /**
     * 可用的http post请求接口，请求的是 Map<String, String>的jsonbody格式
     */
    fun postRequest(
        url: String,
        header: Map<String, String>?,
        body: Map<String, String>?,
        callback: IHttpCallback?
    )

    /**
     * 可用的http post请求接口，请求的是 Map<String, Object>的jsonbody格式
     */
    fun postRequestWithObject(
        url: String,
        header: Map<String, String>?,
        body: Map<String, Any>?,
        callback: IHttpCallback?
    )
}
