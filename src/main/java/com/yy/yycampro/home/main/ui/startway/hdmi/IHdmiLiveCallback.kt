/*
 * Declares an empty callback interface, implemented by HdmiLiveManager.HdmiLiveServiceCallback.
 */
package com.yy.yycampro.home.main.ui.startway.hdmi

interface IHdmiLiveCallback {
}
