/*
 * Shows the HDMI start-mode page as web content. When the view is created, a child WebViewFragment
 * loaded with the configured HDMI URL goes into the R.id.fl container. On each onStart,
 * window-insets listeners are installed on the two optional views ll and parentLayout.
 */
package com.yy.yycampro.home.main.ui.startway.hdmi

import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import com.yy.yycampro.baselib.framework.webview.WebViewFragment
import com.yy.yycampro.baselib.utils.appinfo.UrlConstants
import com.yy.yycampro.home.R
import com.yy.yycampro.home.databinding.StartFragmentModeHdmiBinding
import com.yy.yycampro.home.main.framework.BaseHomeFragment

class StartModeHDMIFragment :
    BaseHomeFragment<StartFragmentModeHdmiBinding>(R.layout.start_fragment_mode_hdmi) {

    override fun onStart() {
        super.onStart()
        // The binding and both views are nullable, so each step is skipped when its value is
        // absent.
        binding?.let {
            it.ll?.let { ll ->
                ViewCompat.setOnApplyWindowInsetsListener(ll) { _, insets ->
                    insets
                }
            }
            it.parentLayout?.let { parentLayout ->
                ViewCompat.setOnApplyWindowInsetsListener(parentLayout) { _, insets ->
                    insets
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val fragment = WebViewFragment.getInstance(
            UrlConstants.instance.hdmiUrl,
            0
        )
        // replace swaps out whatever child sits in R.id.fl. commitAllowingStateLoss lets the
        // commit go through even after state has been saved.
        childFragmentManager.beginTransaction().replace(R.id.fl, fragment).commitAllowingStateLoss()
    }
}
