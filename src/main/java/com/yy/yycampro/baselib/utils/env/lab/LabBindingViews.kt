/*
 * The lab screen's views under the names LabActivity uses for them: activity_lab's binding
 * (ActivityLabBinding) and the official cache dialog's (DialogOfficialCacheBinding) hold the same
 * views, in the same order, under the layouts' own names.
 */
package com.yy.yycampro.baselib.utils.env.lab

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.yy.yycampro.baselib.databinding.ActivityLabBinding
import com.yy.yycampro.baselib.databinding.DialogOfficialCacheBinding

/**
 * Each property is a read-only getter that returns the matching generated binding field on every
 * read, with nothing cached or looked up. LabActivity sees only the names on the left, so a
 * renamed layout id needs only its right-hand side changed here. rootLayout is the binding's root
 * rather than a named child.
 */
val ActivityLabBinding.rootLayout: View get() = root
val ActivityLabBinding.bottomBarLayout: ConstraintLayout get() = labRoot
val ActivityLabBinding.contentLayout: ConstraintLayout get() = content
val ActivityLabBinding.topLayout: ConstraintLayout get() = clBattery
val ActivityLabBinding.bottomLayout: ConstraintLayout get() = clCpu
val ActivityLabBinding.leftPanel: View get() = llParseLeft
val ActivityLabBinding.rightPanel: View get() = llParseRight
val ActivityLabBinding.radioGroup: RadioGroup get() = music
val ActivityLabBinding.firstRadioButton: RadioButton get() = rbAlbum

/**
 * The left and right names do not match by meaning; for example, titleText reads
 * tvBatteryTemperature. Find a view by its right-hand field, not by its lab name.
 */
val ActivityLabBinding.statusText: TextView get() = tvBackupTitle
val ActivityLabBinding.captionText: TextView get() = tvBatteryStatus
val ActivityLabBinding.titleText: TextView get() = tvBatteryTemperature
val ActivityLabBinding.valueText: TextView get() = tvCpuFrequency
val ActivityLabBinding.subtitleText: TextView get() = tvProfiloInfo
val ActivityLabBinding.hintText: TextView get() = firstText
val ActivityLabBinding.pcListText: TextView get() = thirdText

/** The test environment's address fields (ap ip and port, lbs ip and port). */
val ActivityLabBinding.nameInput: TextView get() = etName
/**
 * These fields are typed only as TextView, so callers can set and read their text but reach
 * nothing beyond the TextView API without a cast.
 */
val ActivityLabBinding.emailInput: TextView get() = etEmail
val ActivityLabBinding.phoneInput: TextView get() = etMobile
val ActivityLabBinding.addressInput: TextView get() = etAddress

/**
 * Buttons are exposed as plain View, which is enough for click listeners and visibility. The
 * ordinal names only count down this list, so fourthButton is btnXtraceDebug.
 */
val ActivityLabBinding.firstButton: View get() = btnOpenApp
val ActivityLabBinding.secondButton: View get() = btnOpenPresentation
val ActivityLabBinding.thirdButton: View get() = btnCheckAudio
val ActivityLabBinding.fourthButton: View get() = btnXtraceDebug
val ActivityLabBinding.fifthButton: View get() = btnMultiHttp
val ActivityLabBinding.sixthButton: View get() = btnFunctionDebug
val ActivityLabBinding.seventhButton: View get() = btnNetworkDebug
val ActivityLabBinding.eighthButton: View get() = btnUiDebug
val ActivityLabBinding.ninthButton: View get() = btnFragmentTest
val ActivityLabBinding.tenthButton: View get() = btnWatchActivity
val ActivityLabBinding.eleventhButton: View get() = btnWatchNetwork
val ActivityLabBinding.twelfthButton: View get() = btnWatchJankInfo
val ActivityLabBinding.thirteenthButton: View get() = btnWatchBinderInfo
val ActivityLabBinding.fourteenthButton: View get() = btnWatchFdWatch

/**
 * Typed as SwitchCompat so callers can read and set the checked state and attach change listeners.
 * toggleOne and toggleTwo continue this list under other names.
 */
val ActivityLabBinding.firstSwitch: SwitchCompat get() = checkAudio
val ActivityLabBinding.secondSwitch: SwitchCompat get() = swAudioBackupClean
val ActivityLabBinding.thirdSwitch: SwitchCompat get() = swHighFrequency
val ActivityLabBinding.toggleOne: SwitchCompat get() = swCrash
val ActivityLabBinding.toggleTwo: SwitchCompat get() = swHookDebug

/**
 * The official cache dialog's actions are read as TextView. labelOne to labelNine follow the order
 * of the layout's names, so labelFive is tvBtnSaveInitEnv.
 */
val DialogOfficialCacheBinding.labelOne: TextView get() = tvBtnAdd
val DialogOfficialCacheBinding.labelTwo: TextView get() = tvBtnCleanInit
val DialogOfficialCacheBinding.labelThree: TextView get() = tvBtnCleanPackageCache
val DialogOfficialCacheBinding.labelFour: TextView get() = tvBtnFileInfo
val DialogOfficialCacheBinding.labelFive: TextView get() = tvBtnSaveInitEnv
val DialogOfficialCacheBinding.labelSix: TextView get() = tvBtnSaveOne
val DialogOfficialCacheBinding.labelSeven: TextView get() = tvBtnSaveTwo
val DialogOfficialCacheBinding.labelEight: TextView get() = tvBtnUseOriginEnv
val DialogOfficialCacheBinding.labelNine: TextView get() = tvBtnUseSavedEnv
