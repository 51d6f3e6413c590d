/*
 * Counts and item lists of pushes grouped as success, error and pushing, plus the full list.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp

data class RtmpPushSnapshot(
    val successCount: Int,
    val errorCount: Int,
    val pushingCount: Int,
    val allItems: List<RtmpPushSnapshotItem>,
    val successItems: List<RtmpPushSnapshotItem>,
    val errorItems: List<RtmpPushSnapshotItem>,
    val pushingItems: List<RtmpPushSnapshotItem>
)
