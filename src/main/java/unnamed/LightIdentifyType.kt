package unnamed

/** Result state of the smart fill-light identification: nothing identified yet. */
enum class LightIdentifyType {
    Initial,
}
