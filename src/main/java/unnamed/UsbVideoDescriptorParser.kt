/*
 * Walks a byte blob of back-to-back USB descriptors, each starting with a length byte and a type
 * byte, and turns MJPEG and YUY2 frame descriptors into UsbCaptureFormat entries, one per frame
 * interval. parseFormats tracks the current interface and the latest uncompressed format.
 * parseFrameDescriptor decodes one frame and appends to the shared result list. All multi-byte
 * fields are little-endian.
 */
package unnamed


object UsbVideoDescriptorParser {
    private const val TYPE_INTERFACE = 4
    private const val TYPE_CS_INTERFACE = 36

    /** 解析 UVC 描述符，列出 MJPEG 与 YUY2 帧的宽高和帧间隔（100ns 单位）。 */
    @JvmStatic
    fun parseFormats(defaultFps: Int, extra: ByteArray): List<UsbCaptureFormat> {
        val result = mutableListOf<UsbCaptureFormat>()
        var offset = 0
        // Class-specific descriptors are parsed only after an interface descriptor with class 14
        // and subclass 2; any other interface descriptor turns this off.
        var inVideoStreaming = false
        var uncompressedIsYuv2 = false
        while (offset + 2 <= extra.size) {
            val length = extra[offset].toInt() and 0xff
            // A length below 2 would never advance offset, and an overrun would read past the
            // array, so parsing stops there; formats already collected are still returned.
            if (length < 2 || offset + length > extra.size) break
            val descriptorType = extra[offset + 1].toInt() and 0xff
            when {
                descriptorType == TYPE_INTERFACE && length >= 9 -> {
                    val interfaceClass = extra[offset + 5].toInt() and 0xff
                    val interfaceSubClass = extra[offset + 6].toInt() and 0xff
                    inVideoStreaming = interfaceClass == 14 && interfaceSubClass == 2
                    // Reset for each interface, so an uncompressed frame descriptor counts only
                    // after a YUY2 format descriptor in the same interface.
                    uncompressedIsYuv2 = false
                }

                inVideoStreaming && descriptorType == TYPE_CS_INTERFACE && length >= 3 -> {
                    val subType = extra[offset + 2].toInt() and 0xff
                    when (subType) {
                        4 -> {
                            if (length >= 21) {
                                // Bytes 5 to 8 must spell YUY2; other uncompressed formats leave
                                // the flag false, and their frames are skipped.
                                uncompressedIsYuv2 = extra.copyOfRange(offset + 5, offset + 9)
                                    .contentEquals(byteArrayOf('Y'.code.toByte(), 'U'.code.toByte(), 'Y'.code.toByte(), '2'.code.toByte()))
                            }
                        }
                        7 -> if (length >= 26) parseFrameDescriptor(defaultFps, extra, offset, length, UsbPayloadFormat.MJPEG, result)
                        5 -> if (uncompressedIsYuv2 && length >= 26) {
                            parseFrameDescriptor(defaultFps, extra, offset, length, UsbPayloadFormat.YUYV, result)
                        }
                    }
                }
            }
            offset += length
        }
        // distinct() drops entries equal under UsbCaptureFormat.equals, for example from repeated
        // descriptors.
        return result.distinct()
    }

    private fun parseFrameDescriptor(
        defaultFps: Int,
        extra: ByteArray,
        offset: Int,
        length: Int,
        format: UsbPayloadFormat,
        output: MutableList<UsbCaptureFormat>,
    ) {
        val width = extra.u16(offset + 5)
        val height = extra.u16(offset + 7)
        val frameIntervalType = extra[offset + 25].toInt() and 0xff
        val intervalsHundredNs = linkedSetOf<Long>()
        // A discrete list is used only if the descriptor holds all the 4-byte entries; otherwise
        // the set stays empty until the default interval below.
        if (frameIntervalType > 0 && length >= 26 + frameIntervalType * 4) {
            repeat(frameIntervalType) { index ->
                intervalsHundredNs += u32(offset + 26 + index * 4, extra)
            }
        } else if (frameIntervalType == 0 && length >= 38) {
            val minInterval = u32(offset + 26, extra)
            val maxInterval = u32(offset + 30, extra)
            val stepInterval = u32(offset + 34, extra)
            if (minInterval > 0 && maxInterval >= minInterval) {
                // defaultFps must be nonzero. With fps 30, min 333333, max 1000000 and step
                // 333333, aligned is 333333, and the set becomes {333333, 666666, 1000000}. fps 25
                // gives 400000, which rounds down to 333333.
                val preferred = (10_000_000L / defaultFps.toLong()).coerceIn(minInterval, maxInterval)
                val aligned = if (stepInterval > 0) {
                    minInterval + ((preferred - minInterval) / stepInterval) * stepInterval
                } else {
                    preferred
                }
                intervalsHundredNs += aligned
                if (stepInterval > 0 && aligned + stepInterval <= maxInterval) intervalsHundredNs += aligned + stepInterval
                intervalsHundredNs += minInterval
                intervalsHundredNs += maxInterval
            }
        }
        // 偏移 21 处为默认帧间隔
        val defaultInterval = u32(offset + 21, extra)
        if (defaultInterval > 0L && (intervalsHundredNs.isEmpty() || frameIntervalType == 0)) intervalsHundredNs += defaultInterval
        // Odd or non-positive dimensions drop the whole frame, even after its intervals were read.
        if (width <= 0 || height <= 0 || width % 2 != 0 || height % 2 != 0) return
        intervalsHundredNs.filter { it > 0L }.forEach { interval ->
            output += UsbCaptureFormat(width, height, format, interval)
        }
    }

    private fun ByteArray.u16(index: Int): Int =
        (this[index].toInt() and 0xff) or ((this[index + 1].toInt() and 0xff) shl 8)

    @JvmStatic
    fun u32(index: Int, bytes: ByteArray): Long =
        (0 until 4).fold(0L) { value, shift -> value or ((bytes[index + shift].toLong() and 0xffL) shl (shift * 8)) }
}
