/*
 * Presents the engine's setCustomVideoSource method as a CustomVideoSourceSetter. Equality and
 * hashing follow the referenced function, so two adapters over the same engine compare equal.
 */
package unnamed

import com.pelmezo.livesdk.ThunderEngine
import kotlin.jvm.internal.FunctionAdapter
import kotlin.jvm.internal.FunctionReferenceImpl

private class EngineFunctionAdapter(private val engine: ThunderEngine) : CustomVideoSourceSetter, FunctionAdapter {
    /**
     * 直接返回目标函数的引用。
     */
    override fun getFunctionDelegate(): Function<*> {
        // A new one-argument reference bound to engine is built on each call. The descriptor names
        // the method that takes a custom video source and returns int.
        return FunctionReferenceImpl(
            1,
            engine,
            ThunderEngine::class.java,
            "setCustomVideoSource",
            "setCustomVideoSource(Lcom/pelmezo/livesdk/ThunderCustomVideoSource;)I",
            0
        )
    }

    override fun equals(other: Any?): Boolean {
        // Matches any object implementing both interfaces, not only this class.
        if (other is CustomVideoSourceSetter && other is FunctionAdapter) {
            return getFunctionDelegate() == other.getFunctionDelegate()
        }
        return false
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
