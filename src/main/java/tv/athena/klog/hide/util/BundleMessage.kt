package tv.athena.klog.hide.util

import tv.athena.klog.api.IKLogFlush

/**
 * A log message record together with its metadata.
 *
 * Instances are pooled to avoid allocations: get one with [obtain] and hand it
 * back with [recycle] once it is no longer needed.
 */
class BundleMessage {

  companion object {

    /** @suppress  */
    private var sPool: BundleMessage? = null
    /** @suppress  */
    private var poolSize = 0
    /** @suppress  */
    private const val MAX_POOL_SIZE = 50

    /**
     * Return a new Message instance from the global pool. Allows us to
     * avoid allocating new objects in many cases.
     */
    fun obtain(): BundleMessage {
      // The pool is a stack linked through next. The class-level lock guards sPool and poolSize,
      // which obtain and recycle share across threads.
      synchronized(BundleMessage::class.java) {
        sPool?.let { m ->
          sPool = m.next
          // Detach the taken message so it holds no link back into the pool.
          m.next = null
          poolSize--
          return m
        }
      }
      // When the pool is empty, allocate a new message with the same empty defaults that recycle
      // restores.
      return BundleMessage().apply {
        tag = ""
        message = ""
        fileName = ""
        funcName = ""
        className = ""
        methodName = ""
        extra = ""
        args = arrayOf("")
      }
    }
  }

  /**
   * Log Level
   */
  var level: Int = 0

  /**
   * Index of Message
   */
  var index: Int = 0

  /**
   * Log tag
   */
  var tag: String = ""

  /**
   * An arbitrary message object which one Bundler can print.
   */
  var message: String = ""

  /**
   * Process Id
   */
  var processId: Int = 0

  /**
   * Thread Id
   */
  var threadId: Int = 0

  /**
   * Line number which generate log
   */
  var lineNumber: Int = 0

  /**
   * Timestamp of the message
   */
  var timeMillis: Int = 0

  /**
   * File Name which generate log
   */
  var fileName: String = ""

  /**
   * Function name
   */
  var funcName: String = ""

  /**
   * Class name
   */
  var className: String = ""

  /**
   * Method name
   */
  var methodName: String = ""

  /**
   * Flush
   */
  var flusher: IKLogFlush? = null

  /**
   * Extra params
   */
  var extra: String = ""

  /**
   * Arguments of the message
   */
  var args: Array<out Any?> = arrayOf("")

  /** @suppress  */
  var next: BundleMessage? = null

  /**
   * Return a Message instance to the global pool. You MUST NOT touch
   * the Message after calling this function – it has effectively been
   * freed.
   */
  fun recycle() {
    index = 0
    tag = ""
    message = ""
    processId = 0
    threadId = 0
    lineNumber = 0
    timeMillis = 0
    fileName = ""
    funcName = ""
    className = ""
    methodName = ""
    flusher = null
    extra = ""
    args = arrayOf("")
    // Fields are cleared before taking the lock, so pooled messages keep no earlier tag, text or
    // flusher.
    synchronized(BundleMessage::class.java) {
      // Once 50 messages are pooled, extra recycled ones are left to garbage collection.
      if (poolSize < MAX_POOL_SIZE) {
        next = sPool
        sPool = this
        poolSize++
      }
    }
  }
}
