/*
 * Lets the user pick the app language from a radio group, saves the choice in prefs and relaunches
 * the app. onCreate reads the current code and checks the matching option before it attaches the
 * change listener, so that initial check does not trigger a switch. useSelectedLang then logs,
 * reports, stores and restarts. curLang is shared between the two and keeps the same language from
 * being applied twice.
 */
package com.yy.yycampro.person.main.person

import android.content.Intent
import android.os.Bundle
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import com.yy.yycampro.baselib.framework.baseview.BaseActivity
import com.yy.yycampro.baselib.utils.LanguageUtil
import com.yy.yycampro.baselib.utils.ext.showToast
import com.yy.yycampro.person.R
import com.yy.yycampro.person.databinding.ActivityLanguageChangeBinding
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.CommonPrefs
import unnamed.MetricsReportUtils

class LanguageChangeActivity : BaseActivity() {
    /**
     * Inflated lazily on first access, which is the setContentView call in onCreate.
     */
    val binding: ActivityLanguageChangeBinding by lazy { ActivityLanguageChangeBinding.inflate(layoutInflater) }

    /**
     * Language code in effect. It is set from LanguageUtil in onCreate and updated in
     * useSelectedLang before the restart, so a repeated pick is ignored.
     */
    private var curLang: String = ""

    companion object {
        const val LANG_DEFAULT_INDEX = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        val rootView = binding.contentLayout
        // Only horizontal system-bar insets become padding: a 48 px left inset gives left padding
        // 48, while top and bottom are forced to 0. The insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { v, insets ->
            val sysInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.updatePadding(
                left = sysInsets.left,
                top = 0,
                right = sysInsets.right,
                bottom = 0
            )
            insets
        }

        binding.titleView.apply {
            setLeftClick({
                finish()
            })
            setTitleText(
                getString(R.string.person_main_language_title)
            )
        }

        curLang = LanguageUtil.getLanguageCode()
        KLog.i("LanguageChangeActivity", "onCreate: curLang=$curLang")
        // Both "in" and "id" check secondOption. A code that is not listed leaves every option
        // unchecked.
        when (curLang) {
            "en" -> {
                binding.firstOption.isChecked = true
            }
            "ko" -> {
                binding.fourthOption.isChecked = true
            }
            "vi" -> {
                binding.sixthOption.isChecked = true
            }
            "in" -> {
                binding.secondOption.isChecked = true
            }
            "id" -> {
                binding.secondOption.isChecked = true
            }
            "ja" -> {
                binding.thirdOption.isChecked = true
            }
            "zh-hant" -> {
                binding.fifthOption.isChecked = true
            }
        }

        // index is the checked button's view id, not a position. Choosing secondOption always
        // writes "in", never "id".
        binding.languageGroup.setOnCheckedChangeListener { radioGroup, index ->
            when (index) {
                R.id.firstOption -> useSelectedLang("en")
                R.id.fourthOption -> useSelectedLang("ko")
                R.id.sixthOption -> useSelectedLang("vi")
                R.id.secondOption -> useSelectedLang("in")
                R.id.thirdOption -> useSelectedLang("ja")
                R.id.fifthOption -> useSelectedLang("zh-hant")
            }
        }
    }

    fun useSelectedLang(newLang: String) {
        // When the code is the same, nothing is reported or stored and the app is not restarted.
        if (curLang != newLang) {
            KLog.i("LanguageChangeActivity", "useSelectedLang: curLang=$curLang -> newLang=$newLang ")
            MetricsReportUtils.reportReturnCodeWithDefaults(
                6,
                "user/language/change",
                0L,
                null,
                hashMapOf("from" to curLang, "to" to newLang)
            )
            curLang = newLang
            KLog.i("LanguageUtil", "switchLanguage: language = $newLang")
            // An empty code deletes the sp_language entry rather than storing it.
            if (newLang.isEmpty()) {
                CommonPrefs.getPrefs()!!.remove("sp_language")
            } else {
                CommonPrefs.getPrefs()!!.putString("sp_language", newLang)
            }
            showToast(getString(R.string.person_main_language_toast), false)

            // The relaunch runs in the lifecycle scope, so it is dropped if the activity is
            // destroyed first. NEW_TASK with CLEAR_TASK clears the current task, so the launch
            // activity starts fresh under the stored language. With no launch intent, only this
            // screen closes.
            lifecycleScope.launch {
                // Relaunch the app so the new language takes effect
                val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
                if (launchIntent != null) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(launchIntent)
                }
                finish()
            }
        } else {
            KLog.i("LanguageChangeActivity", "useSelectedLang: lang=$newLang, ignore same")
        }
    }
}
