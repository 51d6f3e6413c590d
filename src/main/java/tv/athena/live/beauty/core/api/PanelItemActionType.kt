/*
 * Kinds of panel action, carried in each click context sent to the interceptor.
 */
package tv.athena.live.beauty.core.api

enum class PanelItemActionType {
    ApplyEffect,
    ClearEffect,
    SelectDetailItem,
    SelectIntelligentShape,
    RestoreUserConfig,
}
