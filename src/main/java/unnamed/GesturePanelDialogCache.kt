package unnamed

/** What the gesture panel remembers between openings: how far its effect list was scrolled. */
class GesturePanelDialogCache {
    @Volatile
    var scrollOffset: Int = 0
}
