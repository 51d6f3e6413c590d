package unnamed

/** Registration of the PC link's encoded audio observer: whether it is on, its observer and token. */
class AudioStateHolder {
    var registered = false
    var observer: Any? = null
    var token: Any? = null
}
