package tv.athena.live.beauty.component.history.api.entity

/**
 * What made the history record the current beauty settings.
 */
enum class AddEvent {
    UNKNOWN,
    BEFORE_BACKUP_APPLY,
    BEFORE_INGREDIENT_APPLY,
    INGREDIENT_PANEL_CLOSED,
    BEAUTY_PANEL_CLOSED,
    CONNECT_BROKEN,
    CONNECTED
}
