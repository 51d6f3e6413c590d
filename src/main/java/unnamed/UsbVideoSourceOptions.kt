/*
 * Buffer limits every USB source of one factory shares: at most maxBufferedFrames NV21 buffers,
 * fewer at high frame rates (bufferBudget divided by the fps), and no capture format whose frame
 * takes more than half of maxPoolBytes.
 */
package unnamed

class UsbVideoSourceOptions(
    val maxBufferedFrames: Int = 8,
    val bufferBudget: Int = 120,
    val maxPoolBytes: Long = 32L * 1024 * 1024,
)
