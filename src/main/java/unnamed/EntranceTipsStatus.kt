package unnamed

/** State of the auto fill-light entrance tip: not shown yet, or shown. */
enum class EntranceTipsStatus {
    Initial,
    Show,
}
