/*
 * Holds an optional channel function and adapter, plus two lazy values built by
 * HttpExchangeLazyInitializer with this instance and selector 0 or 1. The subclasses differ only
 * in which arguments they pass.
 */
package unnamed

import kotlin.LazyThreadSafetyMode

public abstract class HttpExchangeBase(
    public val channel: (() -> Any?)?,
    public val adapter: io.ktor.http.cio.c?
) {
    /**
     * NONE mode adds no locking, so these must be first read from a single thread.
     */
    public val lazyFirst: Lazy<Any?> = lazy(LazyThreadSafetyMode.NONE, HttpExchangeLazyInitializer(this, 0))
    public val lazySecond: Lazy<Any?> = lazy(LazyThreadSafetyMode.NONE, HttpExchangeLazyInitializer(this, 1))

    public class Connected(channel: (() -> Any?)?, adapter: io.ktor.http.cio.c?) : HttpExchangeBase(channel, adapter)

    public class Bound(channel: (() -> Any?)?, adapter: io.ktor.http.cio.c?) : HttpExchangeBase(channel, adapter)

    public class Unbound protected constructor() : HttpExchangeBase(null, null)

    public class Disconnected protected constructor() : HttpExchangeBase(null, null)

}
