/*
 * Resends a request through the interceptor chain while the response is not successful and retryCount
 * is below maxRetry.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor2 implements Interceptor {

    public int maxRetry;

    /**
     * Kept on the instance and never reset in intercept, so retries spent in earlier calls reduce
     * those left for later ones.
     */
    public int retryCount;

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        int i = this.maxRetry;
        Request request = chain.request();
        Response proceed = chain.proceed(request);
        // repeats the request while it fails and retries are left
        while (!proceed.isSuccessful() && this.retryCount < i) {
            this.retryCount++;
            // The previous response is closed before the next attempt replaces it. With maxRetry 2
            // and every attempt failing, the request is sent three times.
            proceed.close();
            proceed = chain.proceed(request);
            Logger4.logFormat("RetryInterceptor", "RetryInterceptor maxRetry=%s, retryCount=%s", Integer.valueOf(i), Integer.valueOf(this.retryCount));
        }
        return proceed;
    }
}
