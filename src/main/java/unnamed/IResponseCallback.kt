/*
 * The answer callback of the beauty module's host requests, which BeautyResponseCallback is.
 */
package unnamed

typealias IResponseCallback<T> = BeautyResponseCallback<T>
