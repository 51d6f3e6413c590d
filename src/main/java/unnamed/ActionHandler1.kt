package unnamed

/** The account dialog's title and row handlers are BottomSheetActionHandler. */
typealias ActionHandler1 = BottomSheetActionHandler
