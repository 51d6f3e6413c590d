/*
 * Shows the record options panel, where two radio groups set the fragment's bitrate and
 * recordFormat fields and a tap on the start text (DispatchFunction kind 2) starts a recording
 * with them and dismisses the panel. The radio listeners are registered in
 * onViewCreated before the default selections are checked, so the defaults pass through the same
 * listeners. onStart expands the panel to full screen only when the current activity is a
 * landscape HomeActivity.
 */
package com.yy.yycampro.home.main.ui.bottom

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewbinding.ViewBinding

import com.yy.yycampro.home.R
import com.yy.yycampro.home.databinding.FragmentRecordPanelBinding
import com.yy.yycampro.home.main.HomeActivity

import unnamed.ActivityTracker
import unnamed.BaseViewBindingDialogFragment
import unnamed.DispatchFunction
import unnamed.expandedFullScreen
import unnamed.fastClick

/**
 * 录制面板：支持选择码率与编码格式
 */
class RecordPanelFragment : BaseViewBindingDialogFragment<FragmentRecordPanelBinding>() {
    
    // 当前编码格式与码率，初始默认值
    var recordFormat: RecordFormat = RecordFormat.H264
    /**
     * This matches the recordPanelRB2 option that is checked by default, so the field and the UI
     * agree before and after onViewCreated.
     */
    var bitrate: Int = 20_000_000
    
    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentRecordPanelBinding {
        return FragmentRecordPanelBinding.inflate(inflater, container, false)
    }
    
    override fun onStart() {
        super.onStart()
        val activity = ActivityTracker.currentActivity
        // This reads ActivityTracker.currentActivity rather than the fragment's own activity, and
        // it is checked again on every onStart.
        if (activity is HomeActivity && activity.isLandscape) {
            expandedFullScreen()
        }
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If binding is null, nothing is wired and both fields keep their defaults.
        binding?.run {
            // 点击开始录制并关闭 Fragment
            this.titleText.fastClick(DispatchFunction(this@RecordPanelFragment, 2))
            
            // 码率选择切换监听
            this.qualityGroup.setOnCheckedChangeListener { _, checkedId ->
                when (checkedId) {
                    // Each radio id maps to a fixed bitrate. Any other id, such as the -1
                    // RadioGroup reports when cleared, leaves bitrate unchanged.
                    R.id.recordPanelRB1 -> {
                        bitrate = 10_000_000
                    }
                    R.id.recordPanelRB2 -> {
                        bitrate = 20_000_000
                    }
                    R.id.recordPanelRB3 -> {
                        bitrate = 50_000_000
                    }
                    R.id.recordPanelRB4 -> {
                        bitrate = 100_000_000
                        
                    }
                    
                }
            }
            
            // 编码格式选择切换监听
            this.modeGroup.setOnCheckedChangeListener { _, checkedId ->
                when (checkedId) {
                    // Only these two ids change recordFormat; any other id keeps the current
                    // value.
                    R.id.recordPanelLeftRB1 -> {
                        recordFormat = RecordFormat.H264
                    }
                    R.id.recordPanelRightRB2 -> {
                        recordFormat = RecordFormat.HEVC
                    }
                }
            }
            
            // 默认选中项
            this.qualityGroup.check(R.id.recordPanelRB2)
            // Like the quality check just above, this runs after its listener is registered. The
            // listener therefore fires and sets recordFormat to H264 through the same path as a
            // user tap, even if the field was changed earlier.
            this.modeGroup.check(R.id.recordPanelLeftRB1)
        }
    }
}
