/*
 * Routes one checked-change callback to one of three screens, chosen by kind: a Chip forwarding to
 * its listeners, a performance panel starting or pausing sampling, and a lens picker acting as a
 * radio group. target is cast
 * to the type its kind implies, so a mismatched pair throws ClassCastException on the first
 * change.
 */
package unnamed

import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton

import androidx.core.view.children

import com.google.android.material.chip.Chip
import com.yy.yycampro.home.R
import com.yy.yycampro.home.main.ui.debug.DebugPerformancePanelController

import tv.athena.klog.api.KLog

class CheckedChangeDispatcher(private val target: Any,
                              private val kind: Int) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, checked: Boolean) {
        when (kind) {
            0 -> {
                target as Chip
                // Both are optional and get the same state; the first receives the chip itself,
                // the second the button that changed.
                target.f?.onCheckedChanged(target, checked)
                target.e?.onCheckedChanged(buttonView, checked)
            }
            1 -> {
                target as DebugPerformancePanelController
                when {
                    checked -> {
                        // The running job is cancelled in both branches, so checking again starts
                        // one fresh monitor rather than a second one.
                        val refreshJob = target.refreshJob
                        refreshJob?.cancel()
                        target.refreshJob = null
                        target.startMonitoring()
                    }
                    else -> {
                        val refreshJob = target.refreshJob
                        refreshJob?.cancel()
                        target.refreshJob = null
                        target.binding.statusText.text = "已暂停 · 保留最近一次采样"
                    }
                }
            }
            else -> {
                target as HomeLensSelectFragment
                when (checked) {
                    true -> {
                        // Treats every row as one radio group: each button in each row, except the
                        // one just checked, is unchecked and recoloured, and then the checked one
                        // turns white.
                        target.binding?.run {
                            container.children.forEach {
                                it as LinearLayout
                                it.children.filter {
                                    buttonView.id != it.id
                                }.forEach {
                                    it as RadioButton
                                    it.isChecked = false
                                    it.setTextColor(target.resources.getColor(R.color.color_2DDAD1, null))
                                }
                            }
                        }
                        buttonView.setTextColor(target.resources.getColor(R.color.white, null))
                    }
                    else -> {
                        buttonView.setTextColor(target.resources.getColor(R.color.color_2DDAD1, null))

                    }
                }
            }
        }

    }

}
