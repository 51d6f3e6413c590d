/*
 * Models the kinds of input a video pipeline can open: a file URI with optional looping, a still
 * image URI, a Camera2 camera id and a USB device. Each kind builds a string id from a kind prefix
 * and its key.
 */
package unnamed

import android.net.Uri

sealed interface VideoSource {
  val id: String

  data class FileSource(
    val uri: Uri,
    val loop: Boolean = false
  ) : VideoSource {
    override val id: String
      get() = "file:$uri"

    override fun toString(): String = "File(uri=$uri, loop=$loop)"
  }

  data class ImageSource(
    val uri: Uri
  ) : VideoSource {
    override val id: String
      get() = "image:$uri"

    override fun toString(): String = "Image(uri=$uri)"
  }

  data class Camera2Source(
    val cameraId: String
  ) : VideoSource {
    override val id: String
      get() = "camera2:$cameraId"

    override fun toString(): String = "Camera2(cameraId=$cameraId)"
  }

  data class UsbSource(
    val deviceName: String,
    val connectionGeneration: Long? = null
  ) : VideoSource {
    /**
     * connectionGeneration is left out of the id, so two generations of one device share an id yet
     * are unequal as data objects.
     */
    override val id: String
      get() = "usb:$deviceName"

    override fun toString(): String = "Usb(deviceName=$deviceName, connectionGeneration=$connectionGeneration)"
  }
}
