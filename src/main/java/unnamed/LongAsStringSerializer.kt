/*
 * Serializes Long values as decimal strings and parses them back; the descriptor comes from a
 * named primitive constant.
 */
package unnamed

/**
 * [Long] 的序列化器：序列化为字符串，反序列化时将字符串解析为 Long。
 */
class LongAsStringSerializer : zi2<Long> {
    override fun a(): zb4 = a

    override fun d(input: dp0): Long {
        // toLong throws NumberFormatException for non-numeric or out-of-range text.
        return input.z().toLong()
    }

    override fun e(output: d51, `value`: Long) {
        output.E(value.toString())
    }

    companion object {
        val a: yo3 = hc4.a("kotlinx.serialization.LongAsStringSerializer")
    }
}
