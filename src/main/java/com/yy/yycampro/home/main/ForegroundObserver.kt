/*
 * Told when the app comes back to the foreground; HomeViewModel registers one with ActivityTracker.
 */
package com.yy.yycampro.home.main

interface ForegroundObserver {
    fun onForeground()
}
