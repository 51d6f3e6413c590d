/*
 * Passes each request through the chain unchanged and returns the resulting response.
 */
package unnamed;

public class LoggingInterceptor implements Interceptor {
    @Override
    public final okhttp3.Response intercept(Chain chain) {
        System.currentTimeMillis();
        okhttp3.Response proceed = chain.proceed(chain.request());
        System.currentTimeMillis();
        return proceed;
    }
}
