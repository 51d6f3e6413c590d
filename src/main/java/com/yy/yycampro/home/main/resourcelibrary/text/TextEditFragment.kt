/*
 * Lets the user type text, style it with one of seven colour presets and a size, render the styled
 * preview view to a PNG, and store it as a text resource item, either new or re-edited.
 * onViewCreated wires the listeners and restores content, size and colour from editingItem, which
 * resolveReEditItem must fill first. startEdit and exitEdit switch between the input field and the
 * preview, and exitEdit reapplies the style through selectColor. showText renders the image on the
 * main thread, then saveText on Main adds a new item or changes the edited one through
 * IResourceLibraryService. colorIndex, textSize and editingItem are the shared state that all of
 * these read and write.
 */
package com.yy.yycampro.home.main.resourcelibrary.text

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatButton
import androidx.core.view.ViewCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.yy.yycampro.baselib.api.home.resourcelibrary.IResourceLibraryService
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceType
import com.yy.yycampro.baselib.utils.ext.showToast
import com.yy.yycampro.home.R
import com.yy.yycampro.home.databinding.ResourceFragmentTextEditBinding
import com.yy.yycampro.home.main.HomeViewModel
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.klog.api.KLog
import unnamed.ActivityTracker
import unnamed.AxisCenter
import unnamed.BaseDialogFragment
import unnamed.BubbleShowRunnable
import unnamed.FragmentUtils
import unnamed.IdGenerator
import unnamed.SdkCallbackAdapter
import unnamed.TextEditClickListener
import unnamed.TextEditWatcher
import unnamed.TextSizeSliderListener
import unnamed.TextStyleConfig

class TextEditFragment : BaseDialogFragment() {
    /**
     * Scoped to the activity through activityViewModels, so showResourceLibrary acts on the host's
     * HomeViewModel; onViewCreated reads it once so it exists before any save.
     */
    private val viewModel by activityViewModels<HomeViewModel>()
    /**
     * Non-null only between onCreateView and onDestroyView; every use goes through ?. so callbacks
     * that arrive after the view is gone do nothing.
     */
    var binding : ResourceFragmentTextEditBinding? = null
    /**
     * If this is set before the view is created, resolveReEditItem skips the service lookup and
     * uses it as is.
     */
    var editingItem : ResourceItem.TextItem? = null
    /**
     * Index shared by colorStyles and colorButtons; it is stored in the item's color and restored
     * from it on re-edit.
     */
    var colorIndex : Int = 0
    /**
     * Reset to this default in onViewCreated when there is no item, otherwise replaced by
     * item.textSize; exitEdit writes it into the preview.
     */
    var textSize : Float = 37.2f

    /** True while a confirm is being rendered and saved, so further taps do nothing. */
    private var isSaving = false

    /**
     * Seven presets in the same order as the seven colour buttons, each holding text colour,
     * stroke colour and stroke width; presets 0 and 1 use width 4, the rest 8, and the gradient
     * flags send selectColor down its shader branches.
     */
    private val colorStyles = listOf(
        TextStyleConfig(0xFFFFFFFF.toInt(), 0xFF7F7F7F.toInt(), 4f),
        TextStyleConfig(0xFF4C486C.toInt(), 0xFFFFFFFF.toInt(), 4f),
        // [2]: #BA7CFD → #8446FA 渐变文字
        TextStyleConfig(0xFF8446FA.toInt(), 0xFFFFFFFF.toInt(), 4f,
                        isTextGradient = true,
                        textGradientStart = 0xFFBA7CFD.toInt(),
                        textGradientEnd = 0xFF8446FA.toInt()),
        // [3]: #FF9F2A → #FF6400 渐变描边，白色填充
        TextStyleConfig(0xFFFFFFFF.toInt(), 0xFFFF9F2A.toInt(), 8f,
                        isShadowGradient = true,
                        shadowGradientStart = 0xFFFF9F2A.toInt(),
                        shadowGradientEnd = 0xFFFF6400.toInt()),
        // [4]: #FF7676 → #FF3B7B 渐变描边，白色填充
        TextStyleConfig(0xFFFFFFFF.toInt(), 0xFFFF3B7B.toInt(), 8f,
                        isShadowGradient = true,
                        shadowGradientStart = 0xFFFF7676.toInt(),
                        shadowGradientEnd = 0xFFFF3B7B.toInt()),
        TextStyleConfig(0xFFFFFFFF.toInt(), 0xFF2F81FF.toInt(), 8f,
                        isShadowGradient = true,
                        shadowGradientStart = 0xFF2F81FF.toInt(),
                        shadowGradientEnd = 0xFF2F64FF.toInt()),
        // [6]: #4C486C 纯色描边，白色填充
        TextStyleConfig(0xFFFFFFFF.toInt(), 0xFF4C486C.toInt(), 8f)
    )

    /**
     * Built on first access, which happens in onViewCreated after binding is set; filterNotNull
     * drops missing buttons, so every later index would shift down by one.
     */
    val colorButtons : List<AppCompatButton> by lazy {
        listOf(
            binding?.textButton1,
            binding?.textButton2,
            binding?.textButton3,
            binding?.textButton4,
            binding?.textButton5,
            binding?.textButton6,
            binding?.textButton7
        ).filterNotNull()
    }

    override fun getTheme(): Int = 2131951922

    /**
     * Runs at most one lookup: it returns early if an item is already set or no re-edit key
     * exists; if the id is not in the service's list, editingItem stays null and saveText later
     * only dismisses.
     */
    private fun resolveReEditItem() {
        if (editingItem != null || !isReEdit()) return
        val id = arguments?.getLong(KEY_RE_EDIT_ID) ?: return
        editingItem = AxisCenter.lookup.getService(IResourceLibraryService::class.java)
            ?.textItems
            ?.firstOrNull { it.id == id }
        KLog.i(TAG, "resolveReEditItem: id=$id, resolved=${editingItem != null}")
    }

    /**
     * Re-edit mode depends only on whether the key is present, not on whether the item was found;
     * saveText uses this to choose between adding and updating.
     */
    fun isReEdit(): Boolean {
        return arguments?.containsKey(KEY_RE_EDIT_ID) == true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ResourceFragmentTextEditBinding.inflate(inflater, container, false)
        // binding was assigned on the line above, so the non-null assertion holds here.
        return binding?.getRoot()!!
    }

    override fun onDestroyView() {
        // Clears the editing flag before super and before binding is dropped, mirroring the true
        // set in onViewCreated.
        AxisCenter.lookup.getService(IResourceLibraryService::class.java)
            ?.updateTextEditState(false)
        super.onDestroyView()
        binding = null
    }

    override fun onStart() {
        super.onStart()
        FragmentUtils.setupDialogWindow(this, null)
        binding?.previewLayout?.let { layout ->
            ViewCompat.setOnApplyWindowInsetsListener(layout, SdkCallbackAdapter(16))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AxisCenter.lookup.getService(IResourceLibraryService::class.java)
            ?.updateTextEditState(true)

        // Must run before the editingItem checks below, so a re-edited item's values replace the
        // defaults.
        resolveReEditItem()

        binding?.previewLayout?.setOnClickListener { finishTyping() }

        // 提前初始化 viewModel
        @Suppress("UNUSED_EXPRESSION")
        viewModel

        binding?.let { b ->
            b.inputText.addTextChangedListener(TextEditWatcher(this))
            b.dividerView.setOnClickListener { finishTyping() }
            b.shadowTextView.setOnClickListener { startEdit() }
        }

        if (editingItem == null) {
            textSize = 37.2f
            KLog.i(TAG, "init textSize = $textSize")
        }

        // Restores the saved state; for example item.color = 3 makes colorIndex 3, which later
        // selects textButton4.
        editingItem?.let { item ->
            binding?.inputText?.setText(item.content)
            textSize = item.textSize
            colorIndex = item.color
            KLog.i(TAG, "reEdit from: ${item.content}, color=${item.color} textSize=${item.textSize} ")
        }

        binding?.titleText?.setOnClickListener { dismiss() }
        binding?.subtitleText?.setOnClickListener { showText(binding?.inputText?.text?.toString() ?: "") }
        // The subtitle starts disabled and dimmed to 40% opacity.
        binding?.subtitleText?.setEnabled(false)
        binding?.subtitleText?.setAlpha(0.4f)

        // 紧凑型设备适配
        val deviceSupport = ActivityTracker.deviceSupport
        // On compact devices three layouts are fixed at 375 dp using the system density; at
        // density 3.0 each becomes 1125 px.
        if (deviceSupport?.isCompact() == true) {
            val density = Resources.getSystem().displayMetrics.density
            binding?.textContentLayout?.layoutParams?.width = (375f * density).toInt()
            binding?.sizeSeekBarLayout?.layoutParams?.width = (375f * density).toInt()
            binding?.bottomActionLayout?.layoutParams?.width = (375f * density).toInt()
        }

        // 尺寸选择
        binding?.textSize15?.setOnClickListener { applyTextSize(15f) }
        binding?.textSize18?.setOnClickListener { applyTextSize(18f) }
        binding?.textSize20?.setOnClickListener { applyTextSize(20f) }

        // 颜色选择：选中当前颜色
        if (colorIndex < colorButtons.size) {
            // The bound check keeps a stored index of 7 or more from throwing; in that case no
            // button starts selected.
            colorButtons.get(colorIndex).isSelected = true
        }
        // Each listener receives its own index and button, matching the colorStyles entry at that
        // index.
        colorButtons.forEachIndexed { index, button ->
            button.setOnClickListener(TextEditClickListener(this, index, button))
        }

        // 尺寸滑条
        binding?.textSeekBar?.also { slider ->
            slider.value = textSize
            slider.addOnChangeListener(TextSizeSliderListener(this))
        }


        // Posted on inputText with a 100 ms delay, so it runs after onViewCreated has returned.
        binding?.inputText?.postDelayed(BubbleShowRunnable(this, 7), 100L)
    }


    /**
     * 将选中的配色应用到 shadowTextView。
     */
    fun selectColor(index: Int) {
        // Any index of 7 or more is logged and ignored, and colorIndex stays unchanged.
        if (index >= colorStyles.size) {
            KLog.e(TAG, "error index $index")
            return
        }
        val style = colorStyles[index]
        KLog.i(TAG, "currentColorIndex = $index")
        // Stored before drawing so exitEdit and saveText later use the chosen preset.
        colorIndex = index

        binding?.let { b ->
            val tv = b.shadowTextView
            // outlinePaint may be null, so every call on painter uses ?..
            val painter = tv.outlinePaint
            val isTextGradient = style.isTextGradient
            val strokeWidth = style.strokeWidth

            // 1. 应用文字渐变（通过 ShadowTextView 内置机制）
            if (isTextGradient) {
                val tStart = style.textGradientStart
                val tEnd = style.textGradientEnd
                // A height of 0 means the view is not laid out yet; only the colours are stored,
                // because the vertical gradient needs a real height.
                if (tv.height == 0) {
                    // View 还未 layout，缓存参数
                    tv.textGradientStart = tStart
                    tv.textGradientEnd = tEnd
                } else {
                    tv.textGradientStart = tStart
                    tv.textGradientEnd = tEnd
                    // The gradient runs from the top (y 0) to the bottom (y = height); at height
                    // 120 px, preset 2 goes from BA7CFD at the top to 8446FA at the bottom,
                    // clamped beyond.
                    val gradient = android.graphics.LinearGradient(
                        0f, 0f, 0f, tv.height.toFloat(),
                        tStart, tEnd,
                        android.graphics.Shader.TileMode.CLAMP
                    )
                    tv.textShader = gradient
                    // The shader is set both on the view field and on the text paint, so the next
                    // draw uses it.
                    tv.getPaint().setShader(gradient)
                    tv.invalidate()
                }
            } else {
                // 纯色文字：清除渐变
                tv.textShader = null
                // The old gradient is removed before the solid colour is set; otherwise the shader
                // would hide the colour.
                tv.getPaint().setShader(null)
                tv.invalidate()
                tv.setTextColor(style.textColor)
            }

            // 2. 描边效果（通过双层绘制，底层用 outlinePaint 描边）
            if (strokeWidth > 0f) {
                // Only presets 3 to 5 take this path.
                if (style.isShadowGradient) {
                    // 渐变描边：底层用渐变 Paint 绘制描边，上层用 TextView 绘制文字
                    val sStart = style.shadowGradientStart
                    val sEnd = style.shadowGradientEnd
                    tv.setShadowLayer(0f, 0f, 0f, 0)
                    // Same deferral as the text gradient: with no layout, only the width and
                    // colours are stored.
                    if (tv.height == 0) {
                        tv.strokeGradientStart = sStart
                        tv.strokeGradientEnd = sEnd
                        tv.strokeWidth = strokeWidth
                    } else {
                        tv.strokeWidth = strokeWidth
                        tv.strokeGradientStart = sStart
                        tv.strokeGradientEnd = sEnd
                        val strokeGradient = android.graphics.LinearGradient(
                            0f, 0f, 0f, tv.height.toFloat(),
                            sStart, sEnd,
                            android.graphics.Shader.TileMode.CLAMP
                        )
                        tv.strokeShader = strokeGradient
                        // The outline paint copies the view's pixel text size and typeface, so the
                        // stroke lines up with the glyphs; Typeface.DEFAULT stands in when none is
                        // set.
                        painter?.setStrokeWidth(strokeWidth)
                        painter?.setTextSize(tv.textSize)
                        painter?.setTypeface(tv.getTypeface() ?: Typeface.DEFAULT)
                        tv.invalidate()
                    }
                } else {
                    // 纯色描边：仅用阴影层模拟
                    tv.strokeShader = null
                    tv.strokeWidth = 0f
                    painter?.setStrokeWidth(0f)
                    painter?.setShader(null)
                    tv.invalidate()
                    tv.setShadowLayer(strokeWidth, 0f, 0f, style.strokeColor)
                }
            } else {
                // A zero radius removes any shadow layer.
                tv.setShadowLayer(0f, 0f, 0f, 0)
            }
        }
    }

    /**
     * Leaves typing mode: hides the keyboard and the input, then shows the preview with the typed
     * text.
     */
    fun exitEdit() {
        KLog.i(TAG, "exit Edit")

        binding?.inputText?.clearFocus()
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding?.inputText?.windowToken, 0)

        binding?.inputText?.visibility = View.INVISIBLE
        binding?.dividerView?.visibility = View.INVISIBLE
        binding?.shadowTextView?.setText(binding?.inputText?.text)
        binding?.shadowTextView?.visibility = View.VISIBLE
        // Kotlin's textSize setter calls setTextSize(float), which takes sp, so 37.2 is in sp; the
        // getter that selectColor reads returns pixels.
        binding?.shadowTextView?.textSize = textSize

        // Must come after the text and size are set, because selectColor copies tv.textSize into
        // the outline paint.
        selectColor(colorIndex)
    }

    /**
     * Enters typing mode: shows and focuses the input, asks for the soft keyboard, and hides the
     * slider, action bar and preview.
     */
    fun startEdit() {
        KLog.i(TAG, "startEdit")

        binding?.inputText?.visibility = View.VISIBLE
        binding?.dividerView?.visibility = View.VISIBLE
        binding?.inputText?.let { input ->
            input.requestFocus()
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
        }
        binding?.sizeSeekBarLayout?.visibility = View.INVISIBLE
        binding?.bottomActionLayout?.visibility = View.INVISIBLE
        binding?.shadowTextView?.visibility = View.INVISIBLE
    }


    /**
     * Leaves typing mode and shows the size slider and the action bar again, which startEdit hid.
     */
    private fun finishTyping() {
        exitEdit()
        binding?.sizeSeekBarLayout?.visibility = View.VISIBLE
        binding?.bottomActionLayout?.visibility = View.VISIBLE
    }

    /** A size preset: applied like a slider change (preview size, confirm enabled). */
    private fun applyTextSize(size: Float) {
        textSize = size
        KLog.i(TAG, "currentTextSize = $size")
        binding?.shadowTextView?.textSize = size
        binding?.subtitleText?.isEnabled = true
        binding?.subtitleText?.alpha = 1f
    }

    /**
     * 将 shadowTextView 渲染为 Bitmap 并保存到 filesDir/images，
     * 返回文件路径，失败时返回空串。
     */
    private fun transformTextToImage(context: Context?): String {
        // An empty string marks failure; saveText then returns without saving.
        context ?: return ""
        val shadowTextView = binding?.shadowTextView ?: return ""

        KLog.i(TAG, "transformTextToImage, ShowText(${binding?.shadowTextView?.width}, ${binding?.shadowTextView?.height})")

        // 先触发 layout
        val bitmap = try {
            // Measures at the view's current size with EXACTLY and lays it out at its current
            // bounds, so the bitmap matches what is on screen.
            shadowTextView.measure(
                View.MeasureSpec.makeMeasureSpec(shadowTextView.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(shadowTextView.height, View.MeasureSpec.EXACTLY)
            )
            shadowTextView.layout(shadowTextView.left, shadowTextView.top, shadowTextView.right, shadowTextView.bottom)
            KLog.i(TAG, "Wiew.width = $shadowTextView.width, height = ${shadowTextView.height}")

            // A width or height of 0 makes createBitmap throw; the catch below then turns that
            // into a null bitmap and an empty path.
            val bmp = Bitmap.createBitmap(
                shadowTextView.width,
                shadowTextView.height,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bmp)
            shadowTextView.draw(canvas)
            bmp
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        if (bitmap == null) return ""
        KLog.d(TAG, "bitmap:w=${bitmap.width} h=${bitmap.height}")

        // 保存到文件
        val directory = File(context.filesDir, "images")
        if (!directory.exists()) directory.mkdirs()
        // The file name is text_ followed by the current time in milliseconds, with a .png
        // extension.
        val random = "text_" + System.currentTimeMillis() + ".png"
        val file = File(directory, random)
        KLog.d("ImageProcessor", "file Path ${file.absolutePath} /$random")

        return try {
            // use closes the stream even when compress throws; PNG is lossless, so the quality
            // value 100 has no effect.
            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            }
            if (!bitmap.isRecycled) bitmap.recycle()
            file.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }



    /**
     * 将文字生成图片后保存为文字资源
     */
    fun showText(str: String) {
        // Empty text shows a toast and produces no image.
        if (str.length <= 0) {
            showToast(R.string.resource_text_empty_toast)
            return
        }

        if (isSaving) return
        isSaving = true
        // The coroutine runs in lifecycleScope, so it is cancelled with the fragment's lifecycle;
        // the context is read and the view is rendered on Main.
        lifecycleScope.launch {
            val ctx = context
            // 主线程：生成图片
            val bmPath = transformTextToImage(ctx)

            // saveText uses the fragment manager and dismisses the dialog, so it is switched back
            // to Main.
            withContext(Dispatchers.Main) {
                if (bmPath.isEmpty()) isSaving = false
                saveText(bmPath, str)
            }
        }
    }

    /** 在主线程保存或更新文字资源 */
    private fun saveText(bmPath: String, str: String) {
        // An empty path leaves the dialog open and saves nothing.
        if (bmPath.length <= 0) return

        val reEdit = isReEdit()
        if (!reEdit) {
            // 新增模式
            val item = ResourceItem.TextItem(
                str,
                bmPath,
                textSize,
                colorIndex,
                IdGenerator.counter.getAndIncrement()
            )
            KLog.i(TAG, "on Add Text: $item, ShowText(${binding?.shadowTextView?.width}, ${binding?.shadowTextView?.height})")
            // The new item goes to the service with 0 as its second argument.
            AxisCenter.lookup.getService(IResourceLibraryService::class.java)?.addTextItem(item, 0)

            // 需要在 dismiss 前保留 parentFragmentManager
            val fm = parentFragmentManager
            // parentFragmentManager throws once the fragment is detached, so it is read into fm
            // before the dismiss.
            dismissAllowingStateLoss()
            viewModel.showResourceLibrary(fm)
        } else {
            // 再编辑：直接修改内存中的 TextItem
            val target = editingItem
            // The item was not found, so the dialog closes without saving, even though the image
            // file was already written.
            if (target == null) {
                KLog.w(TAG, "reEdit target not found, just dismiss")
                dismissAllowingStateLoss()
                return
            }
            // The shared instance is changed in place; the service is then given its id and told
            // to refresh the text type.
            target.path = bmPath
            target.content = str
            target.textSize = textSize
            target.color = colorIndex
            AxisCenter.lookup.getService(IResourceLibraryService::class.java)
                ?.updateReEditText(target.id)
            AxisCenter.lookup.getService(IResourceLibraryService::class.java)
                ?.updateItems(ResourceType.TextType)
            KLog.i(TAG, "reEdit text id = ${target.id}, size = $textSize")
            dismissAllowingStateLoss()
        }
    }

    interface Callback

    companion object {

        const val TAG = "TextEditFragment"
        /**
         * Argument key; its presence selects re-edit mode, and its Long value is the id of the
         * item being edited.
         */
        private const val KEY_RE_EDIT_ID = "key_re_edit_id"
    }
}
