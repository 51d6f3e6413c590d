/*
 * Writes each integer type as its unsigned decimal string and sends it to the connection as a JSON
 * literal under this writer's name.
 */
package unnamed

public class UnsignedWriter(
    private val connection: Connection,
    public val name: String,
) : AbstractSink() {

    override val timeout: ServiceRegistry = connection.settings.timeout

    public override fun writeInt(int: Int) {
        // The bits are reinterpreted, so -1 is sent as 4294967295.
        writeString(int.toUInt().toString())
    }

    public override fun writeShort(short: Short) {
        writeString(short.toUShort().toString())
    }

    public override fun writeByte(byte: Byte) {
        writeString(byte.toUByte().toString())
    }

    public override fun writeLong(long: Long) {
        writeString(long.toULong().toString())
    }

    public fun writeString(value: String) {
        connection.send(name, JsonLiteral(value, false, null))
    }
}
