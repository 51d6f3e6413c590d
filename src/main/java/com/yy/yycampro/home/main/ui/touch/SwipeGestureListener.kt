/*
 * The gesture callbacks SwipeDetector forwards to its SwipeContentView: the platform's gesture and
 * double-tap listeners under one type.
 */
package com.yy.yycampro.home.main.ui.touch

import android.view.GestureDetector

interface SwipeGestureListener : GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
