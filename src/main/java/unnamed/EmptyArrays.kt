package unnamed

import kotlinx.serialization.KSerializer

/**
 * 空数组常量对象
 * 提供可重用的空数组
 */
internal object EmptyArrays {
    /**
     * 空的 KSerializer 数组
     */
    @JvmField
    val emptySerializerArray = emptyArray<KSerializer<*>>()
}
