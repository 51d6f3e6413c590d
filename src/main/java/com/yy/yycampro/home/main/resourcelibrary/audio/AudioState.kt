/*
 * State of one audio material in the list.
 */
package com.yy.yycampro.home.main.resourcelibrary.audio

enum class AudioState { NOT_DOWNLOADED, DOWNLOADING, DOWNLOADED, PLAYING }
