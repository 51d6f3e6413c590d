/*
 * The two frame callbacks FrameRateController hands each paced frame to: the emitter renders it,
 * the dropper disposes of a frame that was skipped.
 */
package com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview

import android.graphics.Bitmap

typealias FrameEmitter = (Bitmap) -> Unit

typealias FrameDropper = (Bitmap) -> Unit
