package tv.athena.live.beauty.bean

/**
 * The beauty panels whose show state is published.
 */
enum class PanelType {
    BEAUTY_FIRST_PANEL,
    BEAUTY_DETAIL
}
