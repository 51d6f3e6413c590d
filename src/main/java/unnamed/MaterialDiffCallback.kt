/*
 * The official material page diffs its list with the adapter's submit-list callback.
 */
package unnamed

typealias MaterialDiffCallback = com.yy.yycampro.home.main.resourcelibrary.official.SubmitListDiffCallback
