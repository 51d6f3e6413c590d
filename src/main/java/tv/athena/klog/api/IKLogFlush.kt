/*
 * The log kit's flush callback: told when queued log lines have been written out.
 */
package tv.athena.klog.api

interface IKLogFlush {
    fun callback(result: Boolean)
}
