package tv.athena.live.videoeffect.engine

/**
 * Convert `Byte` to an hex string.
 */
private class ByteHexFormatter : (Byte) -> CharSequence {
    override fun invoke(byte: Byte): CharSequence {
        // Masking with 0xff drops sign extension: byte -1 gives "ff", not "ffffffff".
        return "%02x".format(0xff and byte.toInt())
    }
}
