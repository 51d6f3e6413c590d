package unnamed

/** The HDMI output the texture bridge drives: told when output starts, stops and is released. */
interface HdmiListener {
    fun onStarted()

    fun onStopped()

    fun onReleased()
}
