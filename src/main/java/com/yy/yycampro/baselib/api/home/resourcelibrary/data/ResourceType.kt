/*
 * Kinds of resource-library items, by the type value stored with each item.
 */
package com.yy.yycampro.baselib.api.home.resourcelibrary.data

enum class ResourceType(val value: Int) {
    TextType(1),
    ImageType(2),
    VideoType(3),
    AudioType(4),
    WidgetType(5);

    /** Name used in statistics reports. */
    fun toTypeString(): String = when (this) {
        TextType -> "text"
        ImageType -> "image"
        VideoType -> "video"
        AudioType -> "audio"
        WidgetType -> "widget"
    }

    companion object {
        /** Unknown values count as text items. */
        @JvmStatic
        fun fromValue(value: Int): ResourceType = entries.firstOrNull { it.value == value } ?: TextType
    }
}
