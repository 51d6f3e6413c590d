/*
 * Provides a debug dialog where the user picks an auto or manual focus mode and edits a start
 * delay, an interval delay and two flags, all kept in the default shared preferences.
 * onViewCreated loads the saved values into the widgets, with restoreFocusMode setting the mode.
 * The radio buttons save the mode as soon as they are clicked. The two delays and both checkboxes
 * are written back only in onDestroyView, so they persist only when the dialog's view is torn
 * down.
 */
package tv.athena.live.beauty.ui.focus.debug

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import tv.athena.live.beauty.R
import unnamed.DebugFocusModeConfig
import unnamed.DialogUtils
import unnamed.FragmentHelper
import unnamed.SharedPrefsUtils

internal class DebugFocusDialog : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.beauty_debug_focus_mode_layout, container, false)
    }

    /**
     * Reads the saved mode and falls back to MANUAL when none is stored. AUTO checks the auto
     * button and reveals the focusOperation panel through DialogUtils.show. MANUAL makes the panel
     * INVISIBLE, so it keeps its layout space. Any other stored integer matches neither branch,
     * which leaves both buttons unchecked and the panel as inflated.
     */
    private fun restoreFocusMode() {
        when (SharedPrefsUtils.getDefaultPreferences().getInt("DebugFocusMode_KEY",
            MANUAL)) {
            AUTO -> {
                requireView().findViewById<RadioButton>(R.id.radioBtnAuto).isChecked = true
                DialogUtils.show(requireView().findViewById(R.id.focusOperation))
            }
            MANUAL -> {
                requireView().findViewById<RadioButton>(R.id.radioBtnManual).isChecked = true
                requireView().findViewById<LinearLayout>(R.id.focusOperation).visibility = View.INVISIBLE
            }
        }
    }

    override fun onStart() {
        super.onStart()
        FragmentHelper.autoSize(this, null) { }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs before the listeners are attached, so the widgets already show the saved mode when
        // the user can first interact.
        restoreFocusMode()
        view.findViewById<RadioButton>(R.id.radioBtnAuto).setOnClickListener {
            // Defers the panel change and the preference write to a later main-thread pass rather
            // than doing them inside the click callback.
            it.post {
                requireView().findViewById<LinearLayout>(R.id.focusOperation).visibility = View.VISIBLE
                // Saves the mode at click time, unlike the other fields; apply() writes to disk
                // asynchronously.
                SharedPrefsUtils.getDefaultPreferences().edit().putInt("DebugFocusMode_KEY",
                    AUTO).apply()
            }
        }
        view.findViewById<RadioButton>(R.id.radioBtnManual).setOnClickListener {
            it.post {
                requireView().findViewById<LinearLayout>(R.id.focusOperation).visibility = View.INVISIBLE
                SharedPrefsUtils.getDefaultPreferences().edit().putInt("DebugFocusMode_KEY",
                    MANUAL).apply()
            }
        }
        // Checked by default when no value has been saved yet.
        view.findViewById<CheckBox>(R.id.resumeLockedCheckbox).isChecked =
            SharedPrefsUtils.getDefaultPreferences().getBoolean("DebugFocusModeLayout_RESUME_LOCKED_KEY",
                true)

        // Shows 500 when nothing is stored; onDestroyView uses the same 500 as its fallback, so an
        // unset value and an unparsable one end up identical.
        view.findViewById<EditText>(R.id.et_startDelay)
            .setText(SharedPrefsUtils.getDefaultPreferences()
                .getInt("DebugFocusModeLayout_START_DELAY_KEY",
                    500)
                .toString())

        view.findViewById<EditText>(R.id.et_intervalDelay)
            .setText(SharedPrefsUtils.getDefaultPreferences()
                .getInt("DebugFocusModeLayout_INTERVAL_DELAY_KEY",
                    100)
                .toString())

        // Takes its initial state from DebugFocusModeConfig rather than from preferences; on close
        // it is stored under DebugFocusModeLayout_USE_DEBUG_KEY.
        view.findViewById<CheckBox>(R.id.checkboxBeautyLayout).isChecked =
            DebugFocusModeConfig.isDebugFocusModeLayoutEnabled()

        lifecycleScope.launch {
        }
    }

    /**
     * Parses each field and saves it. For example, "abc", an empty field or "99999999999" (beyond
     * Int range) throws, so 500 is stored for the start delay. "-5" parses and is stored as it is,
     * because no range check is made.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        val str = requireView().findViewById<EditText>(R.id.et_startDelay).text.toString()
        val startInit = try {
            Integer.parseInt(str)
        } catch (e: Exception) {
            e.printStackTrace()
            500
        }
        SharedPrefsUtils.getDefaultPreferences().edit()
            .putInt("DebugFocusModeLayout_START_DELAY_KEY",
                startInit).apply()

        val intervalStr = requireView().findViewById<EditText>(R.id.et_intervalDelay).text.toString()
        val intervalInit = try {
            Integer.parseInt(intervalStr)
        } catch (e: Exception) {
            e.printStackTrace()
            100
        }
        SharedPrefsUtils.getDefaultPreferences().edit()
            .putInt("DebugFocusModeLayout_INTERVAL_DELAY_KEY",
                intervalInit).apply()

        // The checkbox state is stored exactly as shown, with no default involved.
        val locked = requireView().findViewById<CheckBox>(R.id.resumeLockedCheckbox).isChecked
        SharedPrefsUtils.getDefaultPreferences().edit()
            .putBoolean("DebugFocusModeLayout_RESUME_LOCKED_KEY", locked).apply()
        val debugBeautyLayout = requireView().findViewById<CheckBox>(R.id.checkboxBeautyLayout).isChecked
        SharedPrefsUtils.getDefaultPreferences().edit()
            .putBoolean("DebugFocusModeLayout_USE_DEBUG_KEY", debugBeautyLayout).apply()
    }
}

/**
 * File-private integer codes for the mode; they are the values stored under DebugFocusMode_KEY.
 */
private const val AUTO = 1
private const val MANUAL = 2
