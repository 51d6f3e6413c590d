/*
 * Page metadata: the total count, the page number and the page size.
 */
package unnamed

data class PageInfo(val total: Int, val pageNum: Int, val pageSize: Int)
