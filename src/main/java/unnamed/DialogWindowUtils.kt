package unnamed

/** The dialog window setup, under the name the RTMP settings dialog uses. */
typealias DialogWindowUtils = FragmentUtils
