package tv.athena.live.beauty.core.api

import androidx.annotation.Keep

/**
 * Description : 网页加载接口的抽象基类
 */
@Keep
abstract class AbsWebLoadProvider : IWebLoadProvider
