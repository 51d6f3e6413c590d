/*
 * Hook the host implements to run suspending work when a beauty panel item is clicked, returning a
 * Boolean answer for the given click context.
 */
package tv.athena.live.beauty.core.api

import unnamed.PanelItemClickContext

interface IPanelItemClickInterceptor {
    suspend fun onPanelItemClick(context: PanelItemClickContext): Boolean
}
