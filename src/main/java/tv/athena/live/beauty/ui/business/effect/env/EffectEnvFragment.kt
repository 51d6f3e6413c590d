/*
 * Debug dialog that fills three text blocks. The first lists the version name, code and platform
 * of several SDK modules, the second the current environment's identifiers, and the third the
 * device maker, model and Android release. Each block is filled by its own coroutine, started
 * through the fragment scope helper's launchWhenResumed after the view exists. Missing modules or
 * environment values print as the text null through string templates.
 */
package tv.athena.live.beauty.ui.business.effect.env

import tv.athena.live.beauty.R
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import unnamed.FragmentHelper
import unnamed.FragmentScopeHelper

class EffectEnvFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.yycore_beauty_effect_env_dialog, container, false /* attachToRoot */)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Runs in onStart, when the dialog already exists, with no extra settings in the trailing
        // lambda.
        FragmentHelper.setupDialog(this, null) {

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view is looked up before the coroutine starts, so the block writes to the view
        // captured here.
        val versionTextView = requireView().findViewById<TextView>(R.id.tv_version)
        FragmentScopeHelper.getScope(this).launchWhenResumed {
            // A map keyed by Constant module ids. Every module below follows the same pattern of
            // name, code and platform in full-width parentheses, and a key missing from the map
            // shows null for all three.
            val sdkModulesVersions = requireContext().sdkModulesVersions
            versionTextView.text = buildString {
                append("sdk 版本：")
                append("\n\n${sdkModulesVersions[Constant.BEAUTY]?.versionName}")
                append(" ${sdkModulesVersions[Constant.BEAUTY]?.versionCode}")
                append("（${sdkModulesVersions[Constant.BEAUTY]?.platform}）")
                // appendParagraph puts a blank line before each module label, so every label
                // starts its own paragraph.
                appendParagraph("basekit")
                append("\n${sdkModulesVersions[Constant.YYCORE_MODULE]?.versionName}")
                append(" ${sdkModulesVersions[Constant.YYCORE_MODULE]?.versionCode}")
                append("（${sdkModulesVersions[Constant.YYCORE_MODULE]?.platform}）")
                appendParagraph("degrade")
                append("\n${sdkModulesVersions[Constant.DEGRADE_SDK]?.versionName}")
                append(" ${sdkModulesVersions[Constant.DEGRADE_SDK]?.versionCode}")
                append("（${sdkModulesVersions[Constant.DEGRADE_SDK]?.platform}）")
                appendParagraph("brms")
                append("\n${sdkModulesVersions[Constant.BRMS_SDK]?.versionName}")
                append(" ${sdkModulesVersions[Constant.BRMS_SDK]?.versionCode}")
                append("（${sdkModulesVersions[Constant.BRMS_SDK]?.platform}）")
                appendParagraph("配置映射表:")
                append("\n${sdkModulesVersions[Constant.MULTIENV_SDK]?.versionName}")
                append(" ${sdkModulesVersions[Constant.MULTIENV_SDK]?.versionCode}")
                append("（${sdkModulesVersions[Constant.MULTIENV_SDK]?.platform}）")
                appendParagraph("Version:")
                append("\n${sdkModulesVersions[Constant.VERSION_SDK]?.versionName}")
                append(" ${sdkModulesVersions[Constant.VERSION_SDK]?.versionCode}")
                append("（${sdkModulesVersions[Constant.VERSION_SDK]?.platform}）")
                appendParagraph("DeviceInfo:")
                append("\n${sdkModulesVersions[Constant.DEVICE_INFO]?.versionName}")
                append(" ${sdkModulesVersions[Constant.DEVICE_INFO]?.versionCode}")
                append("（${sdkModulesVersions[Constant.DEVICE_INFO]?.platform}）")
                appendParagraph("LiveBaseHelper:")
                append("\n${sdkModulesVersions[Constant.LIVE_BASE_HELPER]?.versionName}")
                append(" ${sdkModulesVersions[Constant.LIVE_BASE_HELPER]?.versionCode}")
                append("（${sdkModulesVersions[Constant.LIVE_BASE_HELPER]?.platform}）")
                appendParagraph("Live:")
                append("\n${sdkModulesVersions[Constant.LIVE_SDK]?.versionName}")
                append(" ${sdkModulesVersions[Constant.LIVE_SDK]?.versionCode}")
                append("（${sdkModulesVersions[Constant.LIVE_SDK]?.platform}）")
            }
        }

        val idTextView = requireView().findViewById<TextView>(R.id.tv_id)
        FragmentScopeHelper.getScope(this).launchWhenResumed {
            // The safe cast yields null when the application is not App, and then every field
            // below prints null. The second element of the environment ids pair is what is shown
            // as the current environment.
            val currentId = (requireActivity().application as? App)?.multiEnvIds?.value?.second
            idTextView.text= buildString {
                append("\n\n")
                append("切换环境信息:")
                append("\n\n")
                append("当前环境:${currentId?.envName}")
                append("\n\n")
                append("accessKey:${currentId?.accessKey}")
                append("\n\n")
                append("accessSecret:${currentId?.accessSecret}")
                append("\n\n")
                append("splitToken:${currentId?.splitToken}")
                append("\n\n")
                append("uid:${currentId?.uid}")
            }
        }

        val envTextView = requireView().findViewById<TextView>(R.id.tv_env)
        FragmentScopeHelper.getScope(this).launchWhenResumed {
            // Build fields are static, so this block needs no other data and only waits for the
            // resumed state like the others.
            val deviceInfo = buildString {
                append("设备信息:")
                appendParagraph("${Build.MANUFACTURER} ${Build.MODEL}")
                appendParagraph("Android ${Build.VERSION.RELEASE}")
            }
            envTextView.text = deviceInfo
        }
    }

    /**
     * Declared as a member extension, so it is usable only inside this fragment, as in the
     * buildString blocks above.
     */
    fun StringBuilder.appendParagraph(s: String) {
        append("\n\n$s")
    }
}
