/*
 * Who started a publish address; the RTMP page's own addresses decide its live state.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp

enum class PublishOwner { RTMP }
