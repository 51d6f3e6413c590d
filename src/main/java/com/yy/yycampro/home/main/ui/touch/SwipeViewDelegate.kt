/*
 * Supplies SwipeContentView with the page for each direction, may replace the direction a fling
 * goes to, and hears the locked swipe direction, the scroll progress and the start and end of each
 * fling.
 */
package com.yy.yycampro.home.main.ui.touch

import android.view.View

interface SwipeViewDelegate {
    fun viewFor(direction: SwipeContentView.Direction): View?

    fun adjustDirection(direction: SwipeContentView.Direction): SwipeContentView.Direction?

    fun onSwipeDirection(direction: SwipeContentView.Direction?)

    fun onScrollProgress(from: SwipeContentView.Direction?, to: SwipeContentView.Direction?, x: Float, progress: Float)

    fun onFlingStart(from: SwipeContentView.Direction, to: SwipeContentView.Direction)

    fun onFlingEnd(from: SwipeContentView.Direction, to: SwipeContentView.Direction?)
}
