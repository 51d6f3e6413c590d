/*
 * Handles one of three clicks on the RTMP live screen, chosen by the action code given at
 * construction. Code 0 hides the scan view, code 1 starts the cloud launch, and any other value
 * opens a WebView dialog for the view model's URL.
 */
package unnamed

import android.view.View
import com.yy.yycampro.baselib.framework.webview.WebViewHeightDialogFragment
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.NewRtmpLiveFragment
import tv.athena.klog.api.KLog

class RtmpLiveClickListener(
    private val fragment: NewRtmpLiveFragment,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                KLog.i(fragment.getLogTag(), "scan back click")
                fragment.hideScanView()
            }
            1 -> fragment.startCloudLaunch()
            else -> {
                // The dialog is shown only while the fragment is added and its activity is
                // non-null, using the activity's FragmentManager and the fragment's log tag as the
                // dialog tag.
                fragment.apply {
                    if (isAdded) {
                        val hostActivity = activity
                        if (hostActivity != null) {
                            val fm = hostActivity.supportFragmentManager
                            WebViewHeightDialogFragment
                                .getInstance(rtmpViewModel.webUrl, 75, 1)
                                .show(fm, getLogTag())
                        }
                    }
                }
            }
        }
    }
}
