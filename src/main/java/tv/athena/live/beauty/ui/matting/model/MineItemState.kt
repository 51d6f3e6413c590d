package tv.athena.live.beauty.ui.matting.model

/**
 * Upload and audit state of a user's own matting background.
 */
enum class MineItemState {
    NONE,
    UPLOADING,
    AUDITING,
    AUDITED,
    AUDITFAIL
}
