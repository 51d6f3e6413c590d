/*
 * Push state of one RTMP target.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.data

enum class RtmpPushState { None, PushIng, PushSuccess, PushError, PushClose }
