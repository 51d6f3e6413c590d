package com.yy.yycampro.home.impl.platformauth

/**
 * 流信息，包含推流密钥和推流地址
 */
data class StreamInfo(
    val streamKey: String?,
    val streamUrl: String?
)
