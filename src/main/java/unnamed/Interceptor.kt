/*
 * A fun interface, so a lambda over Chain can serve as one. The chain supplies the request,
 * proceed, a connection that may be null, and the call.
 */
package unnamed

import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.connection.RealConnection

/** 拦截或转换发出的请求或传入的响应。 */
public fun interface Interceptor {
  public fun intercept(chain: Chain): Response

  public interface Chain {
    public fun request(): Request

    public fun proceed(request: Request): Response

    public fun connection(): RealConnection?
    public fun call(): Call
  }
}
