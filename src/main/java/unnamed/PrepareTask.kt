/*
 * Runs one of two owner-specific jobs chosen by kind, and returns either a rebinding future or a
 * freshness check as a Boolean.
 */
package unnamed

import java.util.concurrent.CompletableFuture

/** 按 kind 执行：0 重新绑定文件音频输入，其它判断请求是否仍为最新 */
class PrepareTask(
    private val owner: Any,
    private val key: VideoInputToken,
    private val position: Long,
    private val duration: Long,
    private val kind: Int,
) : () -> Any? {
    /**
     * The owner is cast to the type its kind expects, so a mismatched owner throws
     * ClassCastException.
     */
    override operator fun invoke(): Any? {
      return when (kind) {
        0 -> {
            // 当前绑定仍属于该输入源时，按新的位置与时长重新绑定
            val scheduler = owner as TrackScheduler
            val source = scheduler.activeBinding
            var future: CompletableFuture<*>? = null
            if (source != null) {
              val token = source.token
              // Rebinding happens only when the active binding still carries this task's token; a
              // stale or missing binding throws an illegal-state error instead.
              if (token == key) {
                future = scheduler.bind(TrackScheduler.Binding(source.source, source.track, token, position, duration))
                  .thenApply(FunctionBridge(1, CapturedFunction(scheduler, 2)))
              } else {
                MultiListener.throwIllegalState("文件音频准备属于旧输入源")
              }
            } else {
              MultiListener.throwIllegalState("文件音频尚未准备")
            }
            future
          }

        else -> {
            // 判断是否仍是最新请求
            with(owner as Camera2TextureCache) {
              // In this branch position and duration are compared as the request sequence and the
              // frame generation; the check is true only when all three match while the lock is
              // held.
              synchronized(lock) {
                currentToken == key
                  && requestSeq == position
                  && frameGenerationProvider() == duration
              }
            }
          }
        }
    }
}
