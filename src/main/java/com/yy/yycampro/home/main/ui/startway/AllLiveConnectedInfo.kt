package com.yy.yycampro.home.main.ui.startway

/**
 * 已连接的推流方式列表
 */
data class AllLiveConnectedInfo(
    val methods: List<LiveMethod>
)
