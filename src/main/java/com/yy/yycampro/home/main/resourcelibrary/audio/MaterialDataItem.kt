package com.yy.yycampro.home.main.resourcelibrary.audio

import kotlinx.serialization.Serializable

/**
 * 素材管理数据项
 */
@Serializable
data class MaterialDataItem(
    val id: Long,
    val type: Int,
    val categoryId: Long,
    val categoryName: String = "",  // 文件夹名称
    val materialName: String = "",  // 素材名称
    val sort: Int,
    val fileUrl: String = "",
    val fileLocalPath: String = "",
    val audioState: AudioState = AudioState.NOT_DOWNLOADED,
    val isAddedToService: Boolean = false,  // 是否已添加到服务器
    val playProgressMs: Long = 0L,  // 播放进度（毫秒）
    val duration: String = "",  // 时长
    val durationMs: Long = 0L,  // 总时长（毫秒）
)
