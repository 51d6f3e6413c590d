/*
 * Shows the about screen: the app's version name, a back arrow that closes the screen, two rows
 * handed to AboutClickListener with indices 1 and 2, and a new-version indicator.
 * AppUpgradeManager.checkNewVersion drives the indicator through a callback that reports whether a
 * newer version exists. The version string passed to that callback is ignored here.
 */
package com.yy.yycampro.person.main.person

import android.view.View
import android.os.Bundle
import androidx.core.view.ViewCompat
import com.yy.yycampro.baselib.framework.baseview.BaseActivity
import com.yy.yycampro.person.databinding.ActivityAboutBinding
import com.yy.yycampro.person.main.appupdate.AppUpgradeManager
import unnamed.AboutClickListener
import unnamed.MultiListener
import unnamed.VersionUtils

/**
 * @description 关于页面
 *
 */


class AboutActivity : BaseActivity() {
    private val binding by lazy { ActivityAboutBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // 动态处理状态栏高度
        ViewCompat.setOnApplyWindowInsetsListener(binding.profileSection, MultiListener(5))

        binding.arrow.setOnClickListener { finish() }

        //版本号
        binding.versionText.text = "Version " + VersionUtils.getInstance(this).getVersionName(this)


        binding.firstRow.setOnClickListener(AboutClickListener(this, 1))

        binding.secondRow.setOnClickListener(AboutClickListener(this, 2))

        AppUpgradeManager.checkNewVersion(this) { visible: Boolean, _: String ->
            // GONE rather than INVISIBLE also frees the indicator's layout space while hidden.
            binding.indicator?.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    companion object {
        const val defaultFlag = 0
    }
}
