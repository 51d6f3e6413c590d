/*
 * Pairs an effect with a resource type; as a data class, equality and hashing come from both
 * fields.
 */
package unnamed

import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.matting.model.MattingResType

/**
 * 特效与资源类型的组合。同一个effect在不同resType下互不相等，作为key时也不一样
 */
data class ServerEffectWrapper(
  val effect: ServerEffect,
  val resType: MattingResType
) {
  /**
   * 打印简单的，没有与服务器对应的具体信息的toString
   */
  override fun toString(): String {
    // Uses the effect's short string form rather than its full field dump.
    return "ServerEffectWrapper(resType=$resType, effect=${effect.toSimpleString()}')"
  }
}
