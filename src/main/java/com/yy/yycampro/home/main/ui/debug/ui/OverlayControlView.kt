/*
 * One movable frame of the debug overlay layer, laid over the preview where its image is drawn.
 * A one-finger drag moves it and a two-finger pinch scales it, keeping aspectRatio when
 * keepAspectRatio is set. A tap (a touch that never moved) reports a click; the end of a drag or
 * pinch reports a change. The selected frame draws a stroke. A WebView tied to the image can be
 * handed over with setWebView; the frame only keeps the reference.
 */
package com.yy.yycampro.home.main.ui.debug.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.webkit.WebView
import android.widget.FrameLayout
import kotlin.math.abs
import kotlin.math.hypot

class OverlayControlView(context: Context) : FrameLayout(context) {

    /** Receives the frame's clicks and the end of each move or resize. */
    interface OnControlListener {
        fun onControlClicked(view: OverlayControlView)
        fun onControlChanged(view: OverlayControlView)
    }

    var imageId: String? = null
    /** Width divided by height, used while keepAspectRatio is true. */
    var aspectRatio = 1f
    var keepAspectRatio = false
    var webView: WebView? = null
        private set

    private var listener: OnControlListener? = null
    private var controlSelected = false
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 4f
        color = Color.YELLOW
    }
    private var downRawX = 0f
    private var downRawY = 0f
    private var startX = 0f
    private var startY = 0f
    private var startSpan = 0f
    private var startWidth = 0
    private var startHeight = 0
    private var moved = false

    init {
        setWillNotDraw(false)
    }

    fun setWebView(view: WebView?) {
        webView = view
    }

    fun setOnControlListener(l: OnControlListener?) {
        listener = l
    }

    fun setControlSelected(selected: Boolean) {
        controlSelected = selected
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (controlSelected) {
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), strokePaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = event.rawX
                downRawY = event.rawY
                startX = x
                startY = y
                moved = false
            }
            MotionEvent.ACTION_POINTER_DOWN -> if (event.pointerCount == 2) {
                startSpan = span(event)
                startWidth = width
                startHeight = height
                moved = true
            }
            MotionEvent.ACTION_MOVE -> if (event.pointerCount >= 2 && startSpan > 0f) {
                val scale = span(event) / startSpan
                val newWidth = (startWidth * scale).toInt().coerceAtLeast(MIN_SIZE)
                val newHeight = if (keepAspectRatio && aspectRatio > 0f) {
                    (newWidth / aspectRatio).toInt()
                } else {
                    (startHeight * scale).toInt()
                }.coerceAtLeast(MIN_SIZE)
                layoutParams = layoutParams.apply {
                    width = newWidth
                    height = newHeight
                }
            } else {
                val dx = event.rawX - downRawX
                val dy = event.rawY - downRawY
                if (moved || abs(dx) > touchSlop || abs(dy) > touchSlop) {
                    moved = true
                    x = startX + dx
                    y = startY + dy
                }
            }
            MotionEvent.ACTION_POINTER_UP -> if (event.pointerCount == 2) {
                startSpan = 0f
                // The remaining finger continues as a drag from where the frame now is.
                val remaining = if (event.actionIndex == 0) 1 else 0
                downRawX = event.getRawX(remaining)
                downRawY = event.getRawY(remaining)
                startX = x
                startY = y
            }
            MotionEvent.ACTION_UP -> {
                if (moved) listener?.onControlChanged(this) else listener?.onControlClicked(this)
                startSpan = 0f
            }
            MotionEvent.ACTION_CANCEL -> {
                if (moved) listener?.onControlChanged(this)
                startSpan = 0f
            }
        }
        return true
    }

    private fun span(event: MotionEvent): Float =
        hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1))

    companion object {
        /** Matches the 100 px floor the fragment applies when it sizes a new frame. */
        private const val MIN_SIZE = 100
    }
}
