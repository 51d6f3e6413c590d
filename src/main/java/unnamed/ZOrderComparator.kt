/*
 * Orders overlay images by zOrder, lowest first, so images drawn later land on top.
 */
package unnamed

class ZOrderComparator : Comparator<ImageInfo> {
    override fun compare(a: ImageInfo, b: ImageInfo): Int = a.zOrder.compareTo(b.zOrder)
}
