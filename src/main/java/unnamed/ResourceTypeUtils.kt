/*
 * Maps each ResourceType to an upper-case name. The when has no else branch, so adding a type
 * fails compilation until it is mapped here.
 */
package unnamed

import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceType

/**
 *描述: 类型转换工具类
 **/

fun ResourceType.toTypeString(): String =
    when (this) {
        ResourceType.TextType -> {"TEXT"}
        ResourceType.ImageType -> {"IMAGE"}
        ResourceType.AudioType -> {"AUDIO"}
        ResourceType.VideoType -> {"VIDEO"}
        ResourceType.WidgetType -> {"WIDGET"}
    }
