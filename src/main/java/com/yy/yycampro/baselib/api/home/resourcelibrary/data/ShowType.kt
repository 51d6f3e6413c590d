/*
 * How an item is shown on screen, as bit flags of the item's showType: at once, on a gesture, or
 * on an event. One showType may combine several flags.
 */
package com.yy.yycampro.baselib.api.home.resourcelibrary.data

enum class ShowType(val value: Int, val color: String) {
    // Indicator colours: shown at once in the list's direct colour, triggered ones in its trigger colour.
    DirectOnScreen(1, "#2bd5ff"),
    GestureTrigger(2, "#FFAA44"),
    EventTrigger(4, "#FFAA44");

    fun isSetIn(flags: Int): Boolean = flags and value != 0

    companion object {
        /** The flags set in showType. */
        @JvmStatic
        fun fromFlags(flags: Int): Set<ShowType> = entries.filterTo(mutableSetOf()) { it.isSetIn(flags) }

        @JvmStatic
        fun fromValue(flags: Int): Set<ShowType> = fromFlags(flags)

        @JvmStatic
        fun parse(flags: Int): Set<ShowType> = fromFlags(flags)
    }
}
