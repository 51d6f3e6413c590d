/*
 * Single shared CharArrayPool instance, created on first access and used by every caller.
 */
package unnamed

object DefaultInstance : CharArrayPool()
