/*
 * Defines a parameter class with no fields. All its instances compare equal, and toString reports
 * context, logDelegate and eventLooper as null.
 */
package unnamed

/**
 * description: 播放器中特效SDK初始化参数
 */
class PlayerEffectInitParam {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlayerEffectInitParam) return false
        return true
    }

    override fun hashCode(): Int = 0

    override fun toString(): String =
        "PlayerEffectInitParam(context=null, logDelegate=null, eventLooper=null)"

}
