/*
 * A debug "lab" screen. onCreate inflates the binding, pads the bottom bar by the system-bar
 * insets, shows the current environment and attaches listener objects, each built from the
 * activity, the binding and an index, to the switches, buttons and text views. The Hiido switch
 * saves its preference and then calls restartApp, which resets an env flag and runs
 * restartAppCoroutine on lifecycleScope. The official-cache dialog gathers the paths the resource
 * library still uses, scans the image, video, cover and audio cache files on the IO dispatcher and
 * shows counts and sizes. Confirming calls clearOfficialCache, which deletes only files that are
 * not referenced.
 */
package com.yy.yycampro.baselib.utils.env.lab

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import com.yy.yycampro.baselib.api.home.resourcelibrary.IResourceLibraryService
import com.yy.yycampro.baselib.databinding.ActivityLabBinding
import com.yy.yycampro.baselib.databinding.DialogOfficialCacheBinding
import com.yy.yycampro.baselib.framework.baseview.MediaPermissionActivity
import com.yy.yycampro.baselib.utils.CaptureReplaceImageHelper
import com.yy.yycampro.baselib.utils.OfficialMaterialCache
import com.yy.yycampro.baselib.utils.ext.setEnvFlag
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import tv.athena.klog.api.KLog
import unnamed.AudioFileComparator
import unnamed.AudioFileSortComparator
import unnamed.AudioMaterialCache
import unnamed.CacheFileComparator
import unnamed.CacheLineFormatter
import unnamed.ClickUtils
import unnamed.CommonPrefs
import unnamed.EnvManager
import unnamed.EnvRadioListener
import unnamed.GestureDebugOverlay
import unnamed.HydraEnv
import unnamed.LabButtonListener
import unnamed.LabClickListener
import unnamed.LabMenuHandler
import unnamed.LogUtils
import unnamed.ServiceLocator
import unnamed.SwitchChangeListener
import unnamed.ZipScanTask

class LabActivity : MediaPermissionActivity() {

    /**
     * Created on first access, which is setContentView in onCreate; every later with(binding)
     * block reuses that same instance. If invoke returns any other type, the cast throws
     * ClassCastException.
     */
    private val binding: ActivityLabBinding by lazy {
        ZipScanTask(this, 22).invoke() as ActivityLabBinding
    }

    /**
     * The env flag is reset before the coroutine starts. Because the coroutine runs in
     * lifecycleScope, it is cancelled if the activity is destroyed before it finishes.
     */
    fun restartApp() {
        setEnvFlag("", false)
        lifecycleScope.launch {
            restartAppCoroutine(this@LabActivity)
        }
    }

    private val tag = "LabActivity"

    val customWebUrlKey = "lab_custom_web_url"
    private var restartPending = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(binding.rootLayout)
        // enableEdgeToEdge lets content draw behind the system bars, so the bottom bar takes their
        // insets as padding on all four sides. The insets are returned unconsumed so child views
        // still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.bottomBarLayout) { view, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.updatePadding(
                left = insets.left,
                top = insets.top,
                right = insets.right,
                bottom = insets.bottom
            )
            windowInsets
        }
        with(binding) {
            // The product environment checks firstRadioButton and any other environment checks
            // rbRegional. The radio group listener is attached only after this, so setting the
            // starting selection does not fire EnvRadioListener.
            statusText.text = if (EnvManager.isProductEnv()) "当前环境：生产" else "当前环境：测试"
            (if (EnvManager.isProductEnv()) firstRadioButton else rbRegional).isChecked = true
            radioGroup.setOnCheckedChangeListener(EnvRadioListener(this,this@LabActivity))
        }
        with(binding) {
            // isTestEnv is queried separately from isProductEnv, so these four views appear only
            // when the test check is true.
            val testPanels = if (EnvManager.isTestEnv()) View.VISIBLE else View.GONE
            captionText.visibility = testPanels
            leftPanel.visibility = testPanels
            rightPanel.visibility = testPanels
            thirdButton.visibility = testPanels
            // Fills the inputs from the saved config. Ports appear only when they are positive:
            // apPort 8080 shows "8080", while 0 or a negative value leaves the field empty. With
            // no saved config the fields keep their layout text.
            var config: HydraEnv? = EnvManager.loadEnvConfig()
            if (config != null) {
                nameInput.text = config!!.apIp
                emailInput.text =
                    if (config!!.apPort > 0) config!!.apPort.toString() else ""
                phoneInput.text = config!!.lbsIp
                addressInput.text =
                    if (config!!.lbsPort > 0) config!!.lbsPort.toString() else ""
            }
            ClickUtils.setClickListener(thirdButton, LabClickListener(this, this@LabActivity))
        }
        with(binding) {
            // These eight handlers are told apart only by the indices 0 to 7, so each button's
            // action depends on the index it is given here.
            ClickUtils.setClickListener(secondButton, LabMenuHandler(this@LabActivity, 0))
            ClickUtils.setClickListener(fourteenthButton, LabMenuHandler(this@LabActivity, 1))
            ClickUtils.setClickListener(fifthButton, LabMenuHandler(this@LabActivity, 2))
            ClickUtils.setClickListener(twelfthButton, LabMenuHandler(this@LabActivity, 3))
            ClickUtils.setClickListener(firstButton, LabMenuHandler(this@LabActivity, 4))
            ClickUtils.setClickListener(sixthButton, LabMenuHandler(this@LabActivity, 5))
            ClickUtils.setClickListener(seventhButton, LabMenuHandler(this@LabActivity, 6))
            ClickUtils.setClickListener(thirteenthButton, LabMenuHandler(this@LabActivity, 7))
            ClickUtils.setClickListener(fourthButton, DebugPerformancePanelController(this@LabActivity))
        }
        with(binding) {
            // The same listener classes are reused with different indices: LabClickListener takes
            // the binding and 0 to 5, and LabButtonListener also takes the activity.
            ClickUtils.setClickListener(titleText, LabClickListener(this,5))
            ClickUtils.setClickListener(valueText, LabClickListener(this,1))
            ClickUtils.setClickListener(subtitleText, LabButtonListener(this@LabActivity,this,2))
            ClickUtils.setClickListener(topLayout, LabClickListener(this,2))
            ClickUtils.setClickListener(hintText, LabClickListener(this,3))
            ClickUtils.setClickListener(bottomLayout, LabClickListener(this,4))
        }
        with(binding) {
            ClickUtils.setClickListener(eleventhButton, LabButtonListener(this@LabActivity,this,0))
            ClickUtils.setClickListener(tenthButton, LabButtonListener(this@LabActivity,this,1))
        }
        with(binding) {
            val secondSwitch: SwitchCompat = this.secondSwitch
            val toggleTwo: SwitchCompat = this.toggleTwo
            val toggleOne: SwitchCompat = this.toggleOne
            val firstSwitch: SwitchCompat = this.firstSwitch
            // The state is logged at error level, so it shows even when lower log levels are
            // filtered.
            val isFloat: Boolean = EnvManager.testEnvOverride
            KLog.e("EnvManager", "IsFloat= $isFloat")
            // Each switch gets its stored state before its listener is attached, so restoring the
            // state does not trigger a change callback.
            secondSwitch.isChecked = isFloat
            secondSwitch.setOnCheckedChangeListener(SwitchChangeListener(1))
            val thirdSwitch = binding.thirdSwitch
            // Defaults to on when the prefs instance is null or the key was never written.
            thirdSwitch.isChecked = CommonPrefs.getInstance()?.getBoolean("debug_open_beauty", true) ?: true
            thirdSwitch.setOnCheckedChangeListener(SwitchChangeListener(2))
            // 截图替换开关
            firstSwitch.isChecked = CaptureReplaceImageHelper.isCaptureReplaceEnabled()
            firstSwitch.setOnCheckedChangeListener(CaptureReplaceListener(this@LabActivity))
            // 手势调试浮层开关，首次读取时从偏好设置加载并缓存
            var overlayEnabled = GestureDebugOverlay.overlayFlag
            if (overlayEnabled == null) {
                overlayEnabled = CommonPrefs.getInstance()?.getBoolean("sp_gesture_debug_overlay", false) ?: false
                GestureDebugOverlay.overlayFlag = overlayEnabled
            }
            toggleOne.isChecked = overlayEnabled
            toggleOne.setOnCheckedChangeListener(SwitchChangeListener(3))

            toggleTwo.isChecked = EnvManager.isHiidoTestEnv()
            // Turning the switch either on or off ends in a restart.
            toggleTwo.setOnCheckedChangeListener { _, checked ->
                KLog.i("EnvManager", "setHiidoTestEnv: $checked")
                // The flag is written before restartApp, so the new process reads the updated value.
                CommonPrefs.instance.putBoolean("sp_hiido_test_env", checked)
                restartApp()
            }
            // Hidden every time, whatever the environment.
            binding.contentLayout.visibility = View.GONE
        }
        with(binding) {
            ClickUtils.setClickListener(ninthButton, LabButtonListener(this,this@LabActivity))

            // PC 列表管理
            ClickUtils.setClickListener(eighthButton, LabClickListener(this,0))
            try {
                // A missing prefs instance or key falls back to "[]", which gives empty text.
                // Malformed JSON throws inside JSONArray; the catch below logs it and leaves
                // pcListText unchanged.
                val raw = CommonPrefs.getInstance()?.prefs?.getString("lab_test_pc_list", null) ?: "[]"
                pcListText.text = formatPcList(JSONArray(raw))
            } catch (e: Exception) {
                KLog.e(tag, "", e)
            }
        }
    }

    /**
     * Empty input hides both views and returns. Otherwise the summary joins the label, the file
     * count and the total size, and the list shows one line per file, ordered by
     * CacheFileComparator. For example, files of 512, 1024 and 2048 bytes total 3584, which
     * formatSize turns into 3.5 through its KB branch.
     */
    fun bindCacheSection(
        summaryView: TextView,
        listView: TextView,
        label: String,
        files: List<OfficialMaterialCache.CacheFileInfo>
    ) {
        summaryView.visibility = if (files.isEmpty()) View.GONE else View.VISIBLE
        listView.visibility = if (files.isEmpty()) View.GONE else View.VISIBLE
        if (files.isEmpty()) {
            return
        }
        val totalSize = files.sumOf { it.sizeBytes }
        summaryView.text = label + "" + files.size + "" + formatSize(totalSize)
        // One formatter is shared by every line built in this call.
        val format = SimpleDateFormat("", Locale.US)
        listView.text = files.sortedWith(CacheFileComparator())
            .joinToString("\n", transform = CacheLineFormatter(this, format, 0))
    }

    // 收集资源库中仍在使用的图片、视频（含封面）和音频路径
    fun collectReferencedPaths(): HashSet<String> {
        // If the service is not registered the result is an empty set. The set removes paths
        // repeated across items. Files are later matched by exact string against their absolute
        // path.
        val service = ServiceLocator.instance.getService(IResourceLibraryService::class.java) as IResourceLibraryService?
        val paths = HashSet<String>()
        service?.imageItems?.let { items ->
            for (item in items) {
                paths.add(item.path)
            }
        }
        service?.videoItems?.let { items ->
            for (item in items) {
                // Videos also add their cover, so cover files in use are protected too.
                paths.add(item.path)
                val coverPath = item.coverPath
                if (coverPath != null) {
                    paths.add(coverPath)
                }
            }
        }
        service?.audioItems?.let { items ->
            for (item in items) {
                paths.add(item.path)
            }
        }
        return paths
    }

    /**
     * Builds one "name : value" line per array element, each ending with a newline. An empty array
     * gives an empty string.
     */
    fun formatPcList(array: JSONArray): String {
        var result = ""
        for (i in 0 until array.length()) {
            val item = array.optJSONObject(i)
            val name = item.optString("name")
            val value = item.optString("")
            result = result + name + " : " + value + "\n"
        }
        return result
    }

    /**
     * Values of 1048576 bytes or more are divided by 1024 twice, values of 1024 or more once, and
     * smaller values are shown as raw bytes. For example, 1572864 gives 1.5, 2048 gives 2.0 and
     * 1023 stays 1023.
     */
    fun formatSize(bytes: Long): String {
        if (bytes >= 1048576L) {
            return String.format(Locale.US, "", bytes / 1024.0 / 1024.0)
        }
        if (bytes >= 1024L) {
            return String.format(Locale.US, "", bytes / 1024.0)
        }
        return bytes.toString() + ""
    }

    // ---------- 官方素材缓存大小查看与清理 ----------
    fun showOfficialCacheDialog() {
        // collectReferencedPaths runs on lifecycleScope's main dispatcher, and only the two file
        // scans move to IO, one after the other.
        lifecycleScope.launch {
            val referencedPaths = collectReferencedPaths()
            val imageGroups = withContext(Dispatchers.IO) { loadCacheFiles(this@LabActivity, referencedPaths) }
            val audioGroups = withContext(Dispatchers.IO) {
                // Each audio file records whether it is referenced and whether it will be evicted,
                // matched by absolute path. .part files are left out. A missing directory makes
                // listFiles return null, which gives an empty list.
                val evictPaths = AudioMaterialCache.findEvictable(this@LabActivity, referencedPaths)
                AudioMaterialCache.getAudioCacheDir(this@LabActivity).listFiles()
                    ?.filter { it.isFile && !it.name.endsWith(".part") }
                    ?.map { file ->
                        AudioMaterialCache.AudioFile(
                            file.name,
                            file.length(),
                            file.lastModified(),
                            referencedPaths.contains(file.absolutePath),
                            evictPaths.contains(file.absolutePath)
                        )
                    }
                    ?.sortedWith(AudioFileSortComparator())
                    ?: emptyList()
            }

            val dialogBinding = DialogOfficialCacheBinding.inflate(layoutInflater, null, false)
            // The header has three totals: all files, files not in use, and files marked for
            // eviction. Each pairs a count with the summed size of images and audio.
            val unusedGroups = imageGroups.filter { !it.inUse }
            val unusedAudio = audioGroups.filter { !it.inUse }
            val evictGroups = imageGroups.filter { it.willEvict }
            val evictAudio = audioGroups.filter { it.willEvict }
            dialogBinding.labelThree.text = StringBuilder()
                .append("" + (imageGroups.size + audioGroups.size) + ""
                        + formatSize(imageGroups.sumOf { it.sizeBytes } + audioGroups.sumOf { it.sizeBytes }))
                .append("" + (unusedGroups.size + unusedAudio.size) + ""
                        + formatSize(unusedGroups.sumOf { it.sizeBytes } + unusedAudio.sumOf { it.sizeBytes }))
                .append("" + (evictGroups.size + evictAudio.size) + ""
                        + formatSize(evictGroups.sumOf { it.sizeBytes } + evictAudio.sumOf { it.sizeBytes }))
                .toString()
            // 视频
            val videos = imageGroups.filter { it.kind == OfficialMaterialCache.Kind.VIDEO }
            with(dialogBinding) { bindCacheSection(labelNine, labelEight, "", videos) }
            // 图片
            val images = imageGroups.filter { it.kind == OfficialMaterialCache.Kind.IMAGE }
            with(dialogBinding) { bindCacheSection(labelSeven, labelSix, "", images) }
            // 封面
            val covers = imageGroups.filter { it.kind == OfficialMaterialCache.Kind.COVER }
            with(dialogBinding) { bindCacheSection(labelFive, labelFour, "", covers) }
            // 音频
            with(dialogBinding) {
                // Works like bindCacheSection, but uses AudioFileComparator and formatter mode 1
                // for the audio list.
                labelTwo.visibility = if (audioGroups.isEmpty()) View.GONE else View.VISIBLE
                labelOne.visibility = if (audioGroups.isEmpty()) View.GONE else View.VISIBLE
                if (audioGroups.isNotEmpty()) {
                    val totalAudio = audioGroups.size
                    val audioSize = audioGroups.sumOf { it.sizeBytes }
                    dialogBinding.labelTwo.text = "" + totalAudio + "" + formatSize(audioSize)
                    val fmtA = SimpleDateFormat("", Locale.US)
                    dialogBinding.labelOne.text = audioGroups.sortedWith(AudioFileComparator())
                        .joinToString("\n", transform = CacheLineFormatter(this@LabActivity, fmtA, 1))
                }
            }
            // Both buttons dismiss the dialog, and only the positive one starts clearing.
            AlertDialog.Builder(this@LabActivity)
                .setTitle("官方素材缓存")
                .setView(dialogBinding.root)
                .setNegativeButton("", null)
                .setPositiveButton("") { _, _ ->
                    clearOfficialCache()
                }
                .show()
        }
    }

    /**
     * The referenced paths are collected again when the button is clicked, not reused from the
     * dialog, so items added after the dialog opened are still protected.
     */
    private fun clearOfficialCache() {
        lifecycleScope.launch {
            val referencedPaths = collectReferencedPaths()
            withContext(Dispatchers.IO) {
                // 官方素材：跳过仍被引用的文件和正在下载的 .part 文件
                var officialCount = 0
                var officialFreed = 0L
                for (dirName in OfficialMaterialCache.getCacheDirNames()) {
                    val files = File(filesDir, dirName).listFiles()
                    if (files != null) {
                        for (file in files) {
                            if (file.isFile) {
                                // A file is deleted only if OfficialMaterialCache accepts it as a
                                // cache file and nothing references it. A .part file is skipped
                                // only while it is still in downloadingFiles, so a .part file that
                                // is not downloading is deleted.
                                if (OfficialMaterialCache.isCacheFile(file.absolutePath)
                                    && !referencedPaths.contains(file.absolutePath)
                                ) {
                                    if (file.name.endsWith(".part")
                                        && OfficialMaterialCache.downloadingFiles.contains(file.absolutePath)
                                    ) {
                                        LogUtils.log(
                                            "clearUnusedCache: skip downloading part file=",
                                            file.name,
                                            "OfficialMaterialCache"
                                        )
                                    } else {
                                        // The length is read before the delete, because a deleted
                                        // file reports 0. The counters rise only when delete
                                        // succeeds.
                                        val length = file.length()
                                        if (file.delete()) {
                                            officialCount++
                                            officialFreed += length
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // 音频素材
                var audioCount = 0
                var audioFreed = 0L
                val audioFiles = AudioMaterialCache.getAudioCacheDir(this@LabActivity).listFiles()
                if (audioFiles != null) {
                    for (file in audioFiles) {
                        if (file.isFile && !referencedPaths.contains(file.absolutePath)) {
                            // Audio has no isCacheFile check. A .part file survives only while its
                            // path is in AudioMaterialCache.inUsePaths.
                            if (!file.name.endsWith(".part")
                                || !AudioMaterialCache.inUsePaths.contains(file.absolutePath)
                            ) {
                                val length = file.length()
                                if (file.delete()) {
                                    audioCount++
                                    audioFreed += length
                                }
                            }
                        }
                    }
                }
                // Only the audio results are logged, and only when at least one audio file was
                // deleted.
                if (audioCount > 0) {
                    KLog.i("AudioMaterialCache", "clearUnusedCache: cleared $audioCount, freed=$audioFreed")
                }
                (officialCount + audioCount) to (officialFreed + audioFreed)
            }
        }
    }

}
