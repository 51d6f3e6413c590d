/*
 * Interceptor implementation that declares no members of its own.
 */
package unnamed;

public class NoOpInterceptor implements Interceptor {
}
