package unnamed

/** Home screen state the beauty panel callbacks share: whether the beauty panel is open. */
class HomeComponentHolder {
    @Volatile
    var panelOpen: Boolean = false
}
