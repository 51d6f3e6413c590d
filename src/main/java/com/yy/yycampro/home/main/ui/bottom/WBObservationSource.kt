/*
 * Where an observed white-balance temperature came from: none, the device's own report, or the
 * estimate from calibration anchors.
 */
package com.yy.yycampro.home.main.ui.bottom

enum class WBObservationSource { NONE, DEVICE, CALIBRATION }
