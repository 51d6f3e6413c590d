/*
 * Video codec of a local recording, with the encoder mime type.
 */
package com.yy.yycampro.home.main.ui.bottom

enum class RecordFormat(val mimeType: String) { H264("video/avc"), HEVC("video/hevc") }
