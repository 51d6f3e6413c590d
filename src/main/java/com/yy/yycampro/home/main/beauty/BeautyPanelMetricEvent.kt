/*
 * The beauty panel changes that are reported: opened and closed.
 */
package com.yy.yycampro.home.main.beauty

enum class BeautyPanelMetricEvent { OPEN, CLOSE }
