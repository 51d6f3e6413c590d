/*
 * Runs each command in a new coroutine on the view model's viewModelScope, so commands are not
 * started once that scope is cancelled.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/** 把任务投递到 ViewModel 的协程作用域中执行 */
class ViewModelExecutor(val viewModel: NewRtmpSelectionViewModel) : java.util.concurrent.Executor {
    override fun execute(command: Runnable) {
        viewModel.viewModelScope.launch {
            command.run()
        }
    }
}
