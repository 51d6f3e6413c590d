package unnamed

import com.yy.yycampro.home.main.ui.bottom.RecordFormat

/**
 * 录制配置：录制格式 + 编码码率。
 */
data class RecordConfig(val format: RecordFormat, val bitrate: Int)
