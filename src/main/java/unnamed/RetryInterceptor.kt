/*
 * Interceptor whose intercept forwards the chain's request through proceedWithRetry and returns
 * the resulting response.
 */
package unnamed

class RetryInterceptor : Interceptor {
    /**
     * Held per instance, so the count is shared by every request passing through this interceptor
     * and is never reset.
     */
    private var retryCount = 0

    private fun proceedWithRetry(chain: Interceptor.Chain): okhttp3.t {
        val request = chain.request()
        var response: okhttp3.t? = null
        try {
            response = chain.proceed(request)
            while (!response!!.a() && retryCount < 0) {
                retryCount++
                response = proceedWithRetry(chain)
            }
        } catch (ex: java.lang.Exception) {
            while (retryCount < 0) {
                retryCount++
                response = proceedWithRetry(chain)
            }
            if (response == null) throw ex
        }
        return response!!
    }

    override fun intercept(chain: Interceptor.Chain): okhttp3.t {
        return proceedWithRetry(chain)
    }
}
