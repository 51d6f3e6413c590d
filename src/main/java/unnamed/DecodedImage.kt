package unnamed

/**
 * 解码后的图片数据。
 *
 * @property width 像素宽
 * @property height 像素高
 * @property bytes 像素字节
 */
data class DecodedImage(val width: Int, val height: Int, val bytes: ByteArray)
