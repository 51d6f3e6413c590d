/*
 * The official material cache's file listing, which baselib's OfficialMaterialCache holds.
 */
package unnamed

typealias CacheFiles = com.yy.yycampro.baselib.utils.OfficialMaterialCache

/** The cache listing shows files newest first. */
internal typealias CacheFileComparator = DescendingComparator<Any?>
