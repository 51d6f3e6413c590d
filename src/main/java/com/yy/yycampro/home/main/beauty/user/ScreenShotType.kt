/*
 * Image format of a user screenshot.
 */
package com.yy.yycampro.home.main.beauty.user

enum class ScreenShotType { PNG, JPG, UNKNOWN }
