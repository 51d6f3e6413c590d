package unnamed

/** A row of the intelligent face-adjust list: an effect list item. */
typealias IntelligentAdjustViewItem = EffectListItem
