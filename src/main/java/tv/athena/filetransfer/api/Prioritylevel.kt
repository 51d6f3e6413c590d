/*
 * Transfer priority constants, ranked LOW 0, MIDDLE 1, HIGH 2.
 */
package tv.athena.filetransfer.api

/**
 * 任务优先级，超出并发上限的任务按优先级排队
 */
object Prioritylevel {
    const val LOW = 0
    const val MIDDLE = 1
    const val HIGH = 2
}
