package unnamed

/** The debug panel's export listener, in the debug package. */
typealias DebugExportListener = com.yy.yycampro.home.main.ui.debug.DebugExportListener
