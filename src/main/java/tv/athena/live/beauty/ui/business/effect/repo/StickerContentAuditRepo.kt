/*
 * Runs text-sticker content review: it checks the sticker quota, sends the text (and in the V2
 * path a render-info JSON) to the screen-text service, and turns the service's answer into a
 * CheckResult. Each callback-based service call is bridged into a suspend function through
 * suspendCancellableCoroutine, and any ApiResult.Failure becomes StickerAudioResult(false, -1,
 * ""). The V2 path first draws the sticker to a bitmap, places it inside the edit display area and
 * uploads it through the configured image uploader, whose callback produces the text and JSON that
 * are sent for review. Every submit publishes its final result on resultFlow as well as returning
 * it.
 */
package tv.athena.live.beauty.ui.business.effect.repo

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.yy.lpfm2.screentext.domain.pb.nano.Lpfm2ClientScreentext

import java.util.UUID

import kotlin.coroutines.resume
import kotlin.math.min

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

import tv.athena.live.beauty.core.api.IImageUploadProvider
import tv.athena.live.beauty.core.tempdata.sticker.StickerAudioResult
import tv.athena.live.beauty.ui.R
import tv.athena.live.beauty.ui.business.effect.kind.StickerRenderRepository
import tv.athena.live.beauty.ui.business.effect.repo.history.impl.TextStickerItem
import tv.athena.live.beauty.ui.business.effect.viewmodel.sticker.edit.textpreview.StrokeStickerTextView

import unnamed.ApiResult
import unnamed.BeautyLog
import unnamed.CheckAvailableCallback
import unnamed.CheckResult
import unnamed.ResourceHelper
import unnamed.SetScreenTextCallback
import unnamed.StickerEditInfo
import unnamed.StickerTextConfig
import unnamed.StickerUploadCallback

class StickerContentAuditRepo(val env: StickerRenderRepository) {
    var job: Job? = null

    /**
     * Holds the latest review outcome, or null before the first submit. On a MutableStateFlow,
     * tryEmit always succeeds and replaces the previous value.
     */
    val resultFlow = MutableStateFlow<CheckResult?>(null)
    /**
     * This is the same flow instance as resultFlow, not a copy, so collectors see every value that
     * resultFlow emits.
     */
    val sharedResultFlow = resultFlow
    val scope = env.scope

    /**
     * Read once at construction from the beauty context config. It may be null, and then the V2
     * render path fails instead of uploading.
     */
    val imageUploader: IImageUploadProvider?
    val stickerConfig: StickerTextConfig

    init {
        val beautyContext = env.beautyContext
        imageUploader = beautyContext.config.imageUploadProvider
        stickerConfig = beautyContext.store.stickerTextConfig

        BeautyLog.logInfo(TAG, "StickerContentAuditRepo is inited, regisger on MaterialAuditResultUnicast")

        scope.launch {
        }
        scope.launch {
        }
    }

    /**
     * Suspends until SetScreenTextCallback resumes the continuation with an ApiResult. A Success
     * passes the service's StickerAudioResult through unchanged, and a Failure becomes a
     * non-success result with code -1 and an empty message.
     */
    suspend fun checkTextLegalStatus(text: String, id: String): StickerAudioResult {
        BeautyLog.logInfo(TAG, "[auditMaterialReq] materialContent=$text , materialId=$id")
        val screenTextUtil = env.screenTextUtil
        val result = suspendCancellableCoroutine<ApiResult<StickerAudioResult>> {
            val req = Lpfm2ClientScreentext.SetScreenTextReq()
            req.screenTextType = 1
            req.screenTexts = arrayOf(Lpfm2ClientScreentext.ScreenText().also { screenText ->
                screenText.id = id
                screenText.text = text
                // The request timestamp is wall-clock milliseconds as a decimal string, taken when
                // the request is built.
                screenText.timestamp = System.currentTimeMillis().toString()
            })
            BeautyLog.logInfo("ScreenTextUtil", "setScreenText: req=$req")
            val api = screenTextUtil.screenTextApi
            if (api == null) {
                it.resume(ApiResult.Failure(-1, "screenTextApi null"))
            } else {
                api.setScreenText(req, SetScreenTextCallback(it))
            }
        }
        return when (result) {
            is ApiResult.Success -> result.data
            is ApiResult.Failure -> StickerAudioResult(false, -1, "")
        }
    }

    /**
     * Unlike the V1 call, this delegates the request building and waiting to setScreenTextV2. It
     * only adds the JSON render description and uses the same Failure-to-(false, -1, "") mapping.
     */
    suspend fun checkTextLegalStatusV2(text: String, id: String, json: String): StickerAudioResult {
        BeautyLog.logInfo(TAG, "[auditMaterialReqV2] materialContent=$text , materialId=$id, json=$json")
        val result = env.screenTextUtil.setScreenTextV2(text, id, json)
        return when (result) {
            is ApiResult.Success -> result.data
            is ApiResult.Failure -> StickerAudioResult(false, -1, "")
        }
    }

    /**
     * Asks the service whether another text sticker may be added. Callers treat isSuccess on this
     * result as the signal to stop and publish a SimpleCheck instead of sending the text for
     * review.
     */
    suspend fun checkTextStickerLimitStatus(): StickerAudioResult {
        val screenTextUtil = env.screenTextUtil
        val result = suspendCancellableCoroutine<ApiResult<StickerAudioResult>> {
            val req = Lpfm2ClientScreentext.CheckAvailableReq()
            req.baseReq = Lpfm2ClientScreentext.ScreenTextBaseReq().also { baseReq ->
                baseReq.timestamp = System.currentTimeMillis().toString()
            }
            req.screenTextType = 1
            val api = screenTextUtil.screenTextApi
            if (api == null) {
                it.resume(ApiResult.Failure(-1, "screenTextApi null"))
            } else {
                api.checkAvailable(req, CheckAvailableCallback(it))
            }
        }
        return when (result) {
            is ApiResult.Success -> result.data
            is ApiResult.Failure -> StickerAudioResult(false, -1, "")
        }
    }

    /**
     * Returns the current width and height of the edit display as (width, height). Both are read
     * from the same StateFlow value, and they are the container bounds used for sticker placement.
     */
    fun getEditDisplaySize(): Pair<Int, Int> {
        val width = env.effectEditDisplaySize.value.first
        val height = env.effectEditDisplaySize.value.second
        return Pair(width, height)
    }

    // 贴纸文本渲染信息转成Json，和文本一起用来做文本送审
    suspend fun handleRenderInfoAndTransToJson(info: StickerEditInfo): StickerTextReqInfo? {
        // Resumes with Failure when no uploader is configured. Otherwise StickerUploadCallback
        // receives the continuation along with the edit info and snapshot. getOrNull below turns a
        // Failure into null, which submitTextV2Info reports as an EmptyCheck.
        return suspendCancellableCoroutine<ApiResult<StickerTextReqInfo>> {
            val imageUrl = info.imageUrl
            val data = TextStickerItem(0, imageUrl).also {
                it.text = info.textContent
                it.textColor = info.textColorInfo?.textColor
                it.outlineColor = info.textColorInfo?.outline
            }
            // Setting editResult mutates the caller's StickerEditInfo before any rendering
            // happens, so the item is attached even if drawing or uploading later fails.
            info.editResult = data
            val containerW = getEditDisplaySize().first
            val containerH = getEditDisplaySize().second
            val textColorInfo = info.textColorInfo
            val snapshot: Info
            // Colour info selects the stroked-text rendering. Without it, the text is laid over
            // the image at info.imageUrl at a size derived from textProperty.
            if (textColorInfo != null) {
                // 创建颜色文本贴纸, 支持描边
                val text = info.textContent
                snapshot = Info()
                val context = ResourceHelper.getContext()
                var bitmap: Bitmap? = null
                if (context != null) {
                    val view = StrokeStickerTextView(context)
                    if (view.layoutParams == null) {
                        view.layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    }
                    view.setText(text, null)
                    view.setDrawStroke(true)
                    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse. These calls sit outside the try below, so a bad colour aborts the
                    // whole method.
                    view.setTextColor(Color.parseColor(textColorInfo.textColor))
                    view.setStrokeColor(Color.parseColor(textColorInfo.outline))
                    view.setGravity(Gravity.CENTER)
                    view.strokeTextView?.gravity = Gravity.CENTER
                    view.strokeTextView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    // An UNSPECIFIED spec with size 0 lets the view measure to its natural text
                    // size at 16sp. The bitmap therefore matches the text's extent rather than the
                    // container.
                    val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    view.measure(measureSpec, measureSpec)
                    view.strokeTextView?.measure(measureSpec, measureSpec)
                    val measuredWidth = view.measuredWidth
                    val measuredHeight = view.measuredHeight
                    view.layout(0, 0, measuredWidth, measuredHeight)
                    view.strokeTextView?.layout(0, 0, measuredWidth, measuredHeight)
                    // Only bitmap creation and drawing are guarded. A zero measured width or
                    // height makes Bitmap.createBitmap throw, which is logged here and leaves
                    // bitmap null.
                    try {
                        BeautyLog.logInfo(
                            TAG,
                            "generaStrokeStickerBitmap: bitmap=[$measuredWidth, $measuredHeight], text=$text"
                        )
                        bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)
                        val canvas = Canvas(bitmap)
                        canvas.drawColor(0)
                        view.draw(canvas)
                    } catch (e: Exception) {
                        BeautyLog.logError(TAG, "genera stroke Bitmap error：${e.message}")
                    }
                }
                snapshot.bitmap = bitmap
                val bitmapW = (snapshot.bitmap?.width ?: 0).toFloat()
                val bitmapH = (snapshot.bitmap?.height ?: 0).toFloat()
                // Integer division: an odd width such as 721 gives a centre of 360.
                val centerX = containerW / 2
                val centerY = containerH / 2
                // 居中摆放，超出容器时贴边
                var posX = centerX - bitmapW / 2f
                val maxX = containerW.toFloat()
                if (bitmapW > maxX) {
                    posX = 0f
                } else if (maxX - posX <= bitmapW) {
                    posX = maxX * 1.0f - bitmapW
                }
                snapshot.posX = posX
                var posY = centerY - bitmapH / 2f
                val maxY = containerH.toFloat()
                if (bitmapH > maxY) {
                    posY = 0f
                } else if (maxY - posY <= bitmapH) {
                    posY = maxY * 1.0f - bitmapH
                }
                snapshot.posY = posY
                // Width is capped at the container width, but height is not capped. A bitmap 800
                // wide in a 720 container reports sizeW=720 with its full height.
                snapshot.sizeW = (snapshot.bitmap?.width ?: 0).coerceAtMost(containerW)
                snapshot.sizeH = snapshot.bitmap?.height ?: 0
                snapshot.isStrokeSticker = true
                snapshot.textColor = textColorInfo.textColor
                snapshot.outlineColor = textColorInfo.outline
                BeautyLog.logInfo(TAG, "createColorStickerInfoSnapshot: $snapshot")
            } else {
                // 创建图片文本贴纸，不支持描边
                val property = info.textProperty
                snapshot = Info()
                // The sticker width is widthRatio of the shorter container side, and the height
                // follows from aspectRatio (width / height). For example, a 720x1280 container
                // with widthRatio 0.5 and aspectRatio 2 gives 360x180, placed at posX = 360 - 180
                // = 180 and posY = 640 - 90 = 550.
                val minSide = min(containerW, containerH).toFloat()
                val viewWidth = property.widthRatio * minSide
                val viewHeight = viewWidth / property.aspectRatio
                val centerX = containerW / 2
                val centerY = containerH / 2
                var posX = centerX - viewWidth / 2f
                val maxX = containerW.toFloat()
                if (viewWidth > maxX) {
                    posX = 0f
                } else if (maxX - posX <= viewWidth) {
                    posX = maxX * 1.0f - viewWidth
                }
                snapshot.posX = posX
                var posY = centerY - viewHeight / 2f
                val maxY = containerH.toFloat()
                if (viewHeight > maxY) {
                    posY = 0f
                } else if (maxY - posY <= viewHeight) {
                    posY = maxY * 1.0f - viewHeight
                }
                snapshot.posY = posY
                // A missing imageUrl becomes an empty path. BitmapFactory.decodeFile returns null
                // when it cannot decode the path, which leaves the ImageView without an image
                // while the text is still drawn.
                val imagePath = info.imageUrl ?: ""
                val text = info.textContent
                // The float sizes are truncated to whole pixels and used as EXACTLY measure specs.
                // The rendered bitmap therefore has the computed size regardless of the layout's
                // own preferences.
                val inputW = viewWidth.toInt()
                val inputH = viewHeight.toInt()
                val context = ResourceHelper.getContext()
                var bitmap: Bitmap? = null
                if (context != null) {
                    val view = LayoutInflater.from(context).inflate(2131558492, null)
                    view.findViewById<TextView>(2131363706).text = text
                    val image = BitmapFactory.decodeFile(imagePath)
                    view.findViewById<ImageView>(2131362671).setImageBitmap(image)
                    view.measure(
                        View.MeasureSpec.makeMeasureSpec(inputW, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(inputH, View.MeasureSpec.EXACTLY)
                    )
                    val measuredWidth = view.measuredWidth
                    val measuredHeight = view.measuredHeight
                    view.layout(0, 0, measuredWidth, measuredHeight)
                    try {
                        BeautyLog.logInfo(
                            TAG,
                            "generaImageStickerBitmap: bitmap=[$measuredWidth, $measuredHeight], " +
                                "inputSize=[$inputW, $inputH], imgUrl=$imagePath"
                        )
                        bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)
                        val canvas = Canvas(bitmap)
                        canvas.drawColor(0)
                        view.draw(canvas)
                    } catch (e: Exception) {
                        BeautyLog.logError(TAG, "genera image Bitmap error：${e.message}")
                    }
                }
                snapshot.bitmap = bitmap
                // Unlike the stroke branch, the size here comes straight from the measured bitmap.
                // It is already bounded by the computed viewWidth and viewHeight.
                snapshot.sizeW = snapshot.bitmap?.width ?: 0
                snapshot.sizeH = snapshot.bitmap?.height ?: 0
                snapshot.isStrokeSticker = false
                BeautyLog.logInfo(
                    TAG,
                    "createImageStickerSnapshot: $snapshot, $property, containerW=$containerW, " +
                        "containerH=$containerH, viewWidth=$viewWidth, viewHeight=$viewHeight"
                )
            }
            if (snapshot.bitmap != null) {
                if (imageUploader == null) {
                    BeautyLog.logError(TAG, "createImageSticker: ignore, bitmapUploadService null")
                    it.resume(ApiResult.Failure(-1, "bitmapUploadService null"))
                } else {
                    imageUploader.uploadBitmap(
                        snapshot.bitmap!!,
                        StickerUploadCallback(data, snapshot, this@StickerContentAuditRepo, info, it)
                    )
                }
            } else {
                it.resume(ApiResult.Failure(-1, "bitmap null"))
            }
        }.getOrNull()
    }

    /**
     * Generates a fresh random id for each call, so repeated submissions of the same text are
     * reviewed as separate items.
     */
    suspend fun submitText(text: String): CheckResult {
        val id = UUID.randomUUID().toString()
        BeautyLog.logInfo(TAG, "submit text : $text, id: $id")
        val limitResult = checkTextStickerLimitStatus()
        // A successful limit check short-circuits the review: the text is never sent, and the
        // SimpleCheck carries the limit response's message.
        if (limitResult.isSuccess) {
            val checkResult = CheckResult.SimpleCheck(id, limitResult.msg)
            resultFlow.tryEmit(checkResult)
            return checkResult
        }
        val result = checkTextLegalStatus(text, id)

        BeautyLog.logInfo(TAG, "checkTextLegalStatus result : $result")

        // Service code 1 maps to CheckingSecond and 2 maps to Checking. Every other code,
        // including -1 from a failed call, is reported as a machine check with the service's
        // message.
        val checkResult = when (result.checkResult) {
            1 -> {
                CheckResult.Check.CheckingSecond(id)
            }
            2 -> {
                CheckResult.Check.Checking(id)
            }
            else -> {
                CheckResult.Check.BaseCheck.CheckByMachine(id, result.msg)
            }
        }
        resultFlow.tryEmit(checkResult)
        return checkResult
    }

    // 全V2版接口
    suspend fun submitTextV2Info(info: StickerEditInfo): CheckResult {
        BeautyLog.logInfo(TAG, "try to submitTextV2Info: $info")
        val reqInfo = handleRenderInfoAndTransToJson(info)
        BeautyLog.logInfo(TAG, "handleRenderInfoAndTransToJson: $reqInfo")
        // A null reqInfo means rendering or uploading failed. The EmptyCheck returned here is not
        // emitted on resultFlow, unlike the results of the submit methods.
        return if(reqInfo == null) {
            return CheckResult.EmptyCheck(ResourceHelper.getString(R.string.api_query_no_tag_matched))
        }
        else {
            submitTextV2WithId(info.textStickerId, reqInfo.text, reqInfo.json)
        }
    }

    suspend fun submitTextV2WithId(existId: String?, text: String, json: String): CheckResult {
        // Falls back to a new random UUID only when no existing id is given.
        val id = existId ?: UUID.randomUUID().toString()

        BeautyLog.logInfo(TAG, "submitTextV2Info : $text, id: $id, existId=$existId, json=$json")
        val limitResult = checkTextStickerLimitStatus()
        if (limitResult.isSuccess) {
            val checkResult = CheckResult.SimpleCheck(id, limitResult.msg)
            resultFlow.tryEmit(checkResult)
            return checkResult
        }
        val result = checkTextLegalStatusV2(text, id, json)

        BeautyLog.logInfo(TAG, "checkTextLegalStatus result : $result")

        val checkResult = when (result.checkResult) {
            1 -> {
                CheckResult.Check.CheckingSecond(id)
            }
            2 -> {
                CheckResult.Check.Checking(id)
            }
            else -> {
                // For a machine result, the id is also dropped from screenTextCache so that no
                // cached screen text stays tied to it. The CheckingSecond and Checking results
                // leave the cache untouched.
                val machineResult = CheckResult.Check.BaseCheck.CheckByMachine(id, result.msg)
                val screenTextUtil = env.screenTextUtil
                BeautyLog.logInfo("ScreenTextUtil", "makeSureScreenTextEmpty: $id")
                screenTextUtil.screenTextCache.remove(id)
                machineResult
            }
        }
        resultFlow.tryEmit(checkResult)
        return checkResult
    }

    companion object {
        private const val TAG = "StickerContentAuditRepo"
    }
}
