/*
 * Converts decoded media into raw formats. toNv21 crops a three-plane image into an NV21 byte
 * array, and floatToPcm16 turns little-endian float samples into 16-bit PCM. toNv21 validates the
 * crop and output size, then calls copyPlane once for planes[0] as the full-size block. It calls
 * it twice more for planes[2] and planes[1], which interleave at half resolution after that block.
 * copyPlane reads through a duplicate of each plane's buffer.
 */
package unnamed

import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.roundToInt

/**
 * Copies a cropWidth × cropHeight window of samples from a strided plane into destination;
 * outputRowStride is the gap between consecutive output samples, not between rows.
 */
private fun copyPlane(
    plane: ImagePlane,
    left: Int,
    top: Int,
    cropWidth: Int,
    cropHeight: Int,
    destination: ByteArray,
    outputOffset: Int,
    outputRowStride: Int,
) {
    val rowStride = plane.rowStride
    val pixelStride = plane.pixelStride
    require(rowStride > 0 && pixelStride > 0)
    val base = plane.bytes.position()
    val start = base + top.toLong() * rowStride.toLong() + left.toLong() * pixelStride
    // One past the last byte read, e.g. start 0, rowStride 8, pixelStride 2 and a 3×2 crop give 0
    // + 1×8 + 2×2 + 1 = 13.
    val lastByteExclusive = start + (cropHeight - 1).toLong() * rowStride.toLong() + (cropWidth - 1).toLong() * pixelStride.toLong() + 1L
    require(start >= base && lastByteExclusive <= plane.bytes.limit()) { "解码平面 stride/crop 越界" }
    // A duplicate shares content but has its own position, so the plane buffer's position and
    // limit stay as they were.
    val source = plane.bytes.duplicate()
    val compactCopy = pixelStride == 1 && outputRowStride == 1
    // With adjacent samples on both sides a row copies in one bulk get; otherwise packedRow spans
    // a row's first to last sample, e.g. width 4 with pixelStride 2 needs 7 bytes.
    val packedRow = if (compactCopy) null else ByteArray((cropWidth - 1).toLong().times(pixelStride).plus(1L).toInt())
    var destinationOffset = outputOffset
    repeat(cropHeight) { row ->
        source.position((start + row.toLong() * rowStride.toLong()).toInt())
        if (compactCopy) {
            source.get(destination, destinationOffset, cropWidth)
            destinationOffset += cropWidth
        } else {
            source.get(requireNotNull(packedRow))
            var sourceOffset = 0
            repeat(cropWidth) {
                destination[destinationOffset] = packedRow[sourceOffset]
                destinationOffset += outputRowStride
                sourceOffset += pixelStride
            }
        }
    }
}

internal fun toNv21(
    width: Int,
    height: Int,
    crop: ImageCropRect,
    planes: List<ImagePlane>,
): ByteArray {
    require(width > 0 && height > 0 && planes.size == 3)
    val left = crop.left
    val top = crop.top
    require(left >= 0 && top >= 0 && crop.right <= width && crop.bottom <= height)
    require(crop.width > 0 && crop.height > 0)
    // Chroma is sampled at half resolution, so an odd edge would split a chroma sample; e.g. width
    // 6 passes while width 5 is rejected.
    require(listOf(left, top, crop.width, crop.height).all { it % 2 == 0 }) { "解码器 crop 不能无损表示为 NV21 偶数采样网格" }
    // The full-size block takes width × height bytes and the chroma half as much again, e.g.
    // 640×480 gives 307200 + 153600 = 460800.
    val outputSize = crop.width.toLong() * crop.height.toLong() * 3L / 2L
    // Capping at 128 MiB keeps the Int conversion below from overflowing.
    require(outputSize <= 128L * 1024L * 1024L) { "解码帧过大" }
    val output = ByteArray(outputSize.toInt())
    copyPlane(
        plane = planes[0],
        left = left,
        top = top,
        cropWidth = crop.width,
        cropHeight = crop.height,
        destination = output,
        outputOffset = 0,
        outputRowStride = 1,
    )
    // planes[2] fills the even offsets from here on and planes[1] the odd ones, the alternating
    // order NV21 uses.
    val chromaOffset = crop.width * crop.height
    copyPlane(
        plane = planes[2],
        left = left / 2,
        top = top / 2,
        cropWidth = crop.width / 2,
        cropHeight = crop.height / 2,
        destination = output,
        outputOffset = chromaOffset,
        outputRowStride = 2,
    )
    copyPlane(
        plane = planes[1],
        left = left / 2,
        top = top / 2,
        cropWidth = crop.width / 2,
        cropHeight = crop.height / 2,
        destination = output,
        outputOffset = chromaOffset + 1,
        outputRowStride = 2,
    )
    return output
}

internal fun floatToPcm16(floatBytes: ByteArray): ByteArray {
    // Each 4-byte float becomes a 2-byte short, so the output is half the input size.
    require(floatBytes.size % 4 == 0)
    val reader = ByteBuffer.wrap(floatBytes).order(ByteOrder.LITTLE_ENDIAN)
    val writer = ByteBuffer.allocate(floatBytes.size / 2).order(ByteOrder.LITTLE_ENDIAN)
    while (reader.hasRemaining()) {
        val sample = reader.float
        // NaN becomes 0, values at or beyond ±1 clamp to the 16-bit limits, and others scale by
        // 32768 and round, e.g. 0.5 → 16384; coerceIn holds 0.99999 (→ 32768) at 32767.
        val pcm = when {
            sample.isNaN() -> 0
            sample <= -1.0f -> Short.MIN_VALUE.toInt()
            sample >= 1.0f -> Short.MAX_VALUE.toInt()
            else -> (sample * 32768.0f).roundToInt()
                .coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt())
        }
        writer.putShort(pcm.toShort())
    }
    // The writer is heap-backed and filled exactly, so array() returns the whole result.
    return writer.array()
}
