/*
 * The home screen's touch area. It shows the running recording's time in its MediaRecordTimerView,
 * collecting the media-record service's state: the view shows while a recording runs and hides
 * when it ends. Tapping the time asks to end the recording (DispatchFunction kind 17).
 */
package com.yy.yycampro.home.main.ui.touch

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.yy.yycampro.home.R
import com.yy.yycampro.home.databinding.HomeFragmentTouchAreaBinding
import com.yy.yycampro.home.main.ui.bottom.IMediaRecordService
import kotlinx.coroutines.launch
import unnamed.AxisCenter
import unnamed.BindingFragment
import unnamed.DispatchFunction

class TouchAreaFragment : BindingFragment<HomeFragmentTouchAreaBinding>(R.layout.home_fragment_touch_area) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val timerView = binding?.recordTimerView ?: return
        timerView.setOnClickListener { DispatchFunction(this, 17).invoke(it) }
        val service = AxisCenter.getService(IMediaRecordService::class.java) ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            service.recordStateFlow().collect { state ->
                timerView.visibility = if (state.isRecording) View.VISIBLE else View.GONE
                timerView.setTimeText(state.timer)
            }
        }
    }
}
