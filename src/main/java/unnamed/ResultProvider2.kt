/*
 * Contract that fetches a result from a ValueReader and supplies its RouteInfo2.
 */
package unnamed

interface ResultProvider2<T> {
    fun fetchResult(input: ValueReader): Any?
    fun obtainSource(): RouteInfo2
}
