package tv.athena.live.beauty.core.api

import androidx.annotation.Keep

/**
 * Description : 魔法工坊http请求通用接口，提供app使用自己的http框架实现方式
 */

@Keep
abstract class AbsHttpRequestProvider : IHttpRequestProvider {

}
