/*
 * Why an SRT push url was refused.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.data

enum class SrtUrlValidationError { EMPTY, INVALID_FORMAT, INVALID_PORT, ERROR_STREAMID, ERROR_MODE, ERROR_FORMAT }
