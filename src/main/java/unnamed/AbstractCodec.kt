/*
 * Base for codecs that a VideoEffectProducer starts and stops; subclasses report their input size
 * and completion and may override transform to convert RGBA to YUV.
 */
package unnamed

abstract class AbstractCodec {

    abstract fun start(producer: VideoEffectProducer?)

    abstract fun stop(producer: VideoEffectProducer?)

    /**
     * The default implementation does nothing and returns -1.
     */
    open fun transform(rgbaBytes: ByteArray, outputYuvData: ByteArray, width: Int, height: Int): Int {
        return -1
    }

    abstract fun getInputSize(): Int

    abstract fun isFinished():Boolean

}
