/*
 * Shows a full-screen splash screen. It draws edge to edge and hides the system bars. It pads the
 * root view by the bar insets and sets the slogan text. It then runs startSplash in the activity's
 * lifecycle scope.
 */
package com.yy.yycampro.home.main

import android.os.Bundle
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.yy.yycampro.baselib.framework.baseview.BaseActivity
import com.yy.yycampro.home.R
import kotlinx.coroutines.launch

class SplashActivity : BaseActivity() {

    companion object {
        const val INITIAL = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()

        window.apply {
            // Turns off the system contrast scrim behind the navigation bar, so splash content
            // shows through the transparent bar.
            setNavigationBarContrastEnforced(false)
        }

        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        insetsController.hide(WindowInsetsCompat.Type.systemBars())

        setContentView(R.layout.home_activity_splash)
        // If the hidden bars are shown again, their insets pad the root view so the content stays
        // clear of them. The listener returns the insets unconsumed, so child views still receive
        // them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_view)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())

            v.setPadding(
                systemBars.left,
                systemBars.top,
                systemBars.right,
                systemBars.bottom
            )
            insets
        }

        findViewById<TextView>(R.id.tv_slogan)?.let {
            it.text = "直播中发现更美的自己"
        }


        // Uses lifecycleScope, so startSplash is cancelled if the activity is destroyed before it
        // finishes.
        lifecycleScope.launch {
            startSplash(this@SplashActivity)
        }

    }
}
