/*
 * Single-method interface that turns a VideoSource into a CacheKey and can be written as a lambda.
 */
package unnamed

fun interface Resolver {
    fun resolve(source: VideoSource): CacheKey
}
