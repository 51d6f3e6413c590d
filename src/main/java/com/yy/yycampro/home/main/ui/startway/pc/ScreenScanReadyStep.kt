/*
 * Outcomes polled by runScreenScanReadyJob: Waiting keeps polling, Ready fires the callback, and
 * Abandoned stops without firing.
 */
package com.yy.yycampro.home.main.ui.startway.pc

enum class ScreenScanReadyStep {
    Ready,
    Waiting,
    Abandoned,
}
