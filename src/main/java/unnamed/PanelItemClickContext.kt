/*
 * Describes one click on a beauty panel item. The panel and action types are required, the other
 * details default to null, and isEmptyItem defaults to false.
 */
package unnamed

import tv.athena.live.beauty.core.api.PanelItemActionType
import tv.athena.live.beauty.core.api.PanelItemPanelType

public data class PanelItemClickContext(
  val panelType: PanelItemPanelType,
  val actionType: PanelItemActionType,
  val effectId: Int? = null,
  val effectName: String? = null,
  val groupBid: String? = null,
  val filterType: String? = null,
  val operationType: Int? = null,
  val topicName: String? = null,
  val isEmptyItem: Boolean = false,
)
