package unnamed

import com.yy.yycampro.home.main.ui.startway.ScreenOutputLease
import com.yy.yycampro.home.main.ui.startway.pc.StartWayCallback
import com.yy.yycampro.home.main.ui.startway.pc.StartWayPresenter

/**
 * 开播方式页持有的 page / presenter / scope / callback。
 */
class StartWayPageHolder<T>(
    val page: ScreenOutputLease,
    val presenter: StartWayPresenter,
    val scope: DispatchingThunk,
    val callback: StartWayCallback,
)
