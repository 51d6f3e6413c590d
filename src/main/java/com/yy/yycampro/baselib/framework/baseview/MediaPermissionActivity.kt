/*
 * Lets subclasses ask for camera, microphone, notification and storage permissions, and pick or
 * capture images and videos. Each public request stores its caller's callback in a field and
 * starts an activity-result launcher. The matching handle method then reports metrics, shows or
 * removes a permission card, invokes the callback and clears the stored state. Only one request of
 * each kind can be pending, because a new call overwrites the stored callback. Denied permissions
 * that no longer show a rationale lead to a dialog that points to system settings.
 */
package com.yy.yycampro.baselib.framework.baseview

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.SystemClock
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.yy.yycampro.baselib.R
import com.yy.yycampro.baselib.framework.widget.PermissionCardView
import com.yy.yycampro.baselib.utils.ext.showToast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import tv.athena.klog.api.KLog
import unnamed.CommonPrefs
import unnamed.DialogHelper
import unnamed.DispatchingFunction0
import unnamed.MetricsReportUtils
import unnamed.PermissionRationaleClickListener

/**
 * Open so that screens extend it and call the check, pick and take methods with callbacks, instead
 * of handling activity results themselves.
 */
open class MediaPermissionActivity : BaseActivity() {
    companion object {
        /**
         * Preference flag set on the first call to checkNotificationPermissions, so that only that
         * call can start the system notification prompt.
         */
        const val SP_KEY_HAS_REQUEST_NOTIFY_PERMISSION = "sp_key_has_request_notify_permission"

        private val CAMERA_PERMISSIONS = arrayOf(
            android.Manifest.permission.CAMERA,
        )

        private val RECORD_AUDIO_PERMISSIONS = arrayOf(
            android.Manifest.permission.RECORD_AUDIO,
        )


        private val NOTIFICATION_PERMISSIONS = arrayOf(
            android.Manifest.permission.POST_NOTIFICATIONS
        )
    }


    /**
     * Output row created by takePhoto; handlePickImageResult falls back to it when the camera
     * returns no intent, and clears it afterwards.
     */
    private var currentPhotoUri: Uri? = null
    /**
     * Request start times from elapsedRealtime; a value of 0 means no request was timed, and the
     * result handlers then report a duration of 0.
     */
    private var audioReqTime = 0L
    private var cameraReqTime = 0L
    private var photoReqTime = 0L

    /**
     * Default source label; checkAudioPermissions replaces it with its source argument.
     */
    private var audioPermissionSource =  "microphoneSetting"

    /**
     * Pending callbacks, one per permission kind; each result handler invokes its callback and
     * then sets it to null.
     */
    private var onAudioPermissionResult: ((Boolean) -> Unit)? = null
    private var onCameraPermissionResult: ((Boolean) -> Unit)? = null
    private var onWriteExternalStoragePermissionsResult: ((Boolean) -> Unit)? = null
    private var onNotificationPermissionResult: ((Boolean) -> Unit)? = null

    /**
     * Launchers are created as property initializers because registerForActivityResult must run
     * before the activity reaches STARTED. Calling it later throws.
     */
    private val cameraPermissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result -> handleCameraPermissionResult(result) }

    private val audioPermissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result -> handleAudioPermissionResult(result) }

    private val notificationPermissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result -> handleNotificationPermissionResult(result) }

    private val writeExternalStoragePermissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result -> handleWriteStoragePermissionResult(result) }

    /**
     * Int.MAX_VALUE means no cap; pickImage sets a real limit, and handlePickImageResult restores
     * this value once the result is handled.
     */
    private var pickImageMaxCount: Int = Int.MAX_VALUE
    private val pickImageLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handlePickImageResult(result)
        }

    private var pickVideoMaxCount: Int = Int.MAX_VALUE
    private var onPickVideoResult: ((List<Uri>) -> Unit)? = null
    private val pickVideoLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handlePickVideoResult(result)
        }

    private var onPickImageResult: ((List<Uri>) -> Unit)? = null

    /**
     * Uses localClassName, so log lines carry the subclass's name.
     */
    private val logTag: String
        get() = localClassName

    /**
     * Serves both pickImage and takePhoto, because both launch through pickImageLauncher. Results
     * other than RESULT_OK never invoke the callback, but the shared state is still reset below.
     */
    private fun handlePickImageResult(result: ActivityResult) {
            when (result.resultCode) {
                RESULT_OK -> {
                    val res = mutableListOf<Uri>()
                    val data = result.data

                    if (data != null) {
                        // Keeps only the read/write grant bits the picker actually gave. For
                        // example, a read-only grant yields READ alone, and that is what gets
                        // persisted.
                        val takeFlags =
                            data.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

                        // Multiple selections arrive in clipData. A single selection arrives in
                        // data, so clipData is checked first.
                        if (data.clipData != null) {
                            val clipData = data.clipData
                            clipData?.let { safeClipData ->
                                for (i in 0 until safeClipData.itemCount) {
                                    val uri = safeClipData.getItemAt(i).uri
                                    uri?.let {
                                        // Persisting the grant keeps the URI readable after this
                                        // activity and process go away.
                                        contentResolver.takePersistableUriPermission(
                                            it,
                                            takeFlags
                                        )
                                        res.add(it)
                                    }
                                }
                            }
                        } else if (data.data != null) {
                            contentResolver.takePersistableUriPermission(
                                data.data!!, takeFlags
                            )
                            res.add(data.data!!)
                        }
                    }
                    if (res.isEmpty()) {
                        // A null or empty intent is the camera case. The image was written to the row that
                        // takePhoto inserted.
                        currentPhotoUri?.let { res.add(it) }
                    }

                    // Pickers below API 33 cannot enforce a count. With max=3 and 5 URIs returned,
                    // this logs a warning, shows a toast and keeps the first 3.
                    val capped = if (res.size > pickImageMaxCount) {
                        KLog.w(logTag, "pickImage returned ${res.size} uris, exceeds max=$pickImageMaxCount, truncating")
                        showToast(
                            getString(
                                R.string.max_gallery_limit_reached,
                                pickImageMaxCount
                            ),
                            false
                        )
                        res.subList(0, pickImageMaxCount).toMutableList()
                    } else {
                        res
                    }
                    onPickImageResult?.invoke(capped)
                }
                else -> currentPhotoUri?.let { contentResolver.delete(it, null, null) }
            }
        // Reset after every result, including cancellation, so a later request never sees stale
        // state.
        onPickImageResult = null
        currentPhotoUri = null
        pickImageMaxCount = Int.MAX_VALUE

    }


    /**
     * Same flow as the image handler without the camera fallback. On cancellation it clears state
     * and returns without invoking the callback.
     */
    private fun handlePickVideoResult(result: ActivityResult) {
        if (result.resultCode != RESULT_OK) {
            onPickVideoResult = null
            pickVideoMaxCount = Int.MAX_VALUE
            return
        }
        val res = mutableListOf<Uri>()
        val data = result.data
        if (data != null) {
            val takeFlags = data.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            if (data.clipData != null) {
                val clipData = data.clipData!!
                for (i in 0 until clipData.itemCount) {
                    val uri = clipData.getItemAt(i).uri
                    if (uri != null) {
                        contentResolver.takePersistableUriPermission(uri, takeFlags)
                        res.add(uri)
                    }
                }
            } else if (data.data != null) {
                contentResolver.takePersistableUriPermission(data.data!!, takeFlags)
                res.add(data.data!!)
            }
        }
        // Same capping rule as images. With pickVideo's default max of 1, a multi-item result
        // keeps only the first URI.
        val capped = if (res.size > pickVideoMaxCount) {
            KLog.w(logTag, "pickVideo returned ${res.size} uris, exceeds max=$pickVideoMaxCount, truncating")
            showToast(
                getString(
                    R.string.max_gallery_limit_reached,
                    pickVideoMaxCount
                ),
                false
            )
            res.subList(0, pickVideoMaxCount).toMutableList()
        } else {
            res
        }
        onPickVideoResult?.invoke(capped)
        onPickVideoResult = null
        pickVideoMaxCount = Int.MAX_VALUE
    }

    /**
     * Permission cards keyed by their title string; addCard and removeCard must be given the same
     * title text to find the same view.
     */
    private val cardViewMap: MutableMap<String, View> = mutableMapOf()

    /**
     * Reports "0" when every camera permission was granted and "-3" otherwise, then hands over to
     * the shared handler with a settings message.
     */
    private fun handleCameraPermissionResult(map: Map<String, Boolean>) {
        val granted = CAMERA_PERMISSIONS.all { map[it] == true }
        val returnCode = if (granted) "0" else "-3"
        val duration = if (cameraReqTime > 0) SystemClock.elapsedRealtime() - cameraReqTime else 0L
        MetricsReportUtils.reportReturnCodeWithDefaults(
            stage = "perm/camera/result",
            durationMs = duration,
            returnCode = returnCode,
        )
        handlePermissionResult(
            map,
            CAMERA_PERMISSIONS,
            onCameraPermissionResult,
            getString(R.string.camera_permission_request_title),
            getString(R.string.open_camera_settings),
            "camera"
        )
        // Cleared after the shared handler has used or passed on the callback, so the next
        // checkCameraPermissions starts clean.
        onCameraPermissionResult = null
    }

    private fun handleAudioPermissionResult(map: Map<String, Boolean>) {
        val granted = RECORD_AUDIO_PERMISSIONS.all { map[it] == true }
        val returnCode = if (granted) "0" else "-3"
        val duration = if (audioReqTime > 0) SystemClock.elapsedRealtime() - audioReqTime else 0L
        MetricsReportUtils.reportReturnCodeWithDefaults(
            stage = "perm/microphone/result",
            durationMs = duration,
            returnCode = returnCode,
        )
        handlePermissionResult(
            map,
            RECORD_AUDIO_PERMISSIONS,
            onAudioPermissionResult,
            getString(R.string.mic_permission_request_title),
            getString(R.string.open_microphone_settings),
            "microphone"
        )
        onAudioPermissionResult = null
    }

    /**
     * Bypasses the shared handler, so no settings dialog is shown here. The card is removed only
     * on grant, and the callback always gets the result.
     */
    private fun handleWriteStoragePermissionResult(map: Map<String, Boolean>) {
        val granted = arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE).all { map[it] == true }
        if (granted) {
            removeCard(getString(R.string.storage_permission_request_title))
        }
        onWriteExternalStoragePermissionsResult?.invoke(granted)
        onWriteExternalStoragePermissionsResult = null
    }

    /**
     * Passes an empty description, which makes the shared handler skip the settings dialog and
     * just report false on a permanent denial.
     */
    private fun handleNotificationPermissionResult(map: Map<String, Boolean>) {
        handlePermissionResult(
            map,
            NOTIFICATION_PERMISSIONS,
            onNotificationPermissionResult,
            getString(R.string.permission_request_title_notifications),
            ""
        )
        onNotificationPermissionResult = null
    }

    /**
     * The card is added directly to the window's decor view so it overlays the content. An
     * existing card with the same title is removed first, so repeated requests never stack
     * duplicates.
     */
    private fun addCard(title: String) {
        KLog.i(logTag, "addCard: start")
        val decorView = window.decorView as ViewGroup
        if (cardViewMap.containsKey(title)) {
            decorView.removeView(cardViewMap[title])
            cardViewMap.remove(title)
        }
        KLog.i(logTag, "createPermissionsCardView: content=$title")
        cardViewMap[title] = PermissionCardView(this).apply {
            setDesc(title)
        }
        decorView.addView(cardViewMap[title])
        KLog.i(logTag, "addCard: currentCardView=${cardViewMap[title]}")
    }

    /**
     * No-op when no card with this title exists, so it is safe to call on every result path.
     */
    fun removeCard(title: String) {
        KLog.i(logTag, "removeCard: currentCardView=${cardViewMap[title]}")
        if (cardViewMap.containsKey(title)) {
            val decorView = window.decorView as ViewGroup
            decorView.removeView(cardViewMap[title])
            cardViewMap.remove(title)
        }
    }

    /**
     * A permission counts as granted only if the result map holds true for it; a missing entry
     * counts as denied.
     */
    private fun handlePermissionResult(
        map: Map<String, Boolean>,
        permissions: Array<String>,
        callback: ((Boolean) -> Unit)?,
        title: String,
        desc: String,
        type: String? = null,
    ) {
        val allGranted = permissions.all { map[it] == true }
        // With no rationale left, asking again would not show a prompt, so the user is sent toward
        // the settings page instead.
        if (!allGranted) {
            // A denied permission without rationale can only be granted from the settings page
            val shouldOpenSettings = permissions.any { permission ->
                !ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
            }
            if (shouldOpenSettings) {
                // An empty desc means there is no settings message, so the denial is reported at
                // once.
                if (desc.isEmpty()) {
                    removeCard(title)
                    callback?.invoke(false)
                    return
                }
                // In this branch the callback is not invoked here. It, the title and type are
                // handed to the dialog's listeners.
                DialogHelper.showTwoButtonDialog(
                    supportFragmentManager,
                    getString(R.string.open_permission_settings),
                    desc,
                    false,
                    getString(R.string.open_permission_settings),
                    getString(com.yy.yycampro.baselib.R.string.cancel),
                    PermissionRationaleClickListener(type, this, callback, title),
                    { DispatchingFunction0(callback, 4, this, title).invoke() },
                )
            } else {
                // Ordinary denial with a rationale still available: report false and drop the card
                // so a later request can add it again.
                callback?.invoke(false)
                removeCard(title)
            }
        } else {
            KLog.i(logTag, "onPermissionGranted ")
            callback?.invoke(true)
            removeCard(title)
        }
    }

    /**
     * 检查录音权限
     */
    fun checkAudioPermissions(source: String = "microphoneSetting", onResult: (Boolean) -> Unit) {
        // When permission is already held, the callback runs synchronously and no card, metric or
        // launcher is involved.
        KLog.i(logTag, "checkAudioPermissions source=$source")
        if (hasPermissions(RECORD_AUDIO_PERMISSIONS)) {
            onResult(true)
        } else {
            // The card is shown before launching so it is visible while the system prompt is open;
            // the result handler removes it.
            addCard(getString(R.string.mic_permission_request_title))
            onAudioPermissionResult = onResult
            audioPermissionSource = source
            MetricsReportUtils.reportReturnCodeWithDefaults("perm/microphone/request")
            audioReqTime = SystemClock.elapsedRealtime()
            audioPermissionLauncher.launch(RECORD_AUDIO_PERMISSIONS)
        }
    }

    /**
     * 检查相机权限
     */
    fun checkCameraPermissions(onResult: (Boolean) -> Unit) {
        if (hasPermissions(CAMERA_PERMISSIONS)) {
            onResult(true)
        } else {
            addCard(getString(R.string.camera_permission_request_title))
            onCameraPermissionResult = onResult
            // A request that shows no rationale is reported as a first-time request.
            val previousStatus = if (CAMERA_PERMISSIONS.any {
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, it)
                }
            ) {
                // shouldShowRequestPermissionRationale=true 说明之前被拒绝过（可再次申请）
                // false 说明 notDetermined（首次申请）
                "notDetermined"
            } else {
                "denied"
            }
            MetricsReportUtils.reportReturnCodeWithDefaults(
                "perm/camera/request",
                extras = hashMapOf("previousStatus" to previousStatus),
            )
            // The timestamp is taken just before launch, so the reported duration covers the time
            // the system prompt was open.
            cameraReqTime = SystemClock.elapsedRealtime()
            cameraPermissionLauncher.launch(CAMERA_PERMISSIONS)
        }
    }

    /**
     * 检查通知栏权限
     */
    fun checkNotificationPermissions(onResult: (Boolean) -> Unit) {
        KLog.i(logTag, "checkNotificationPermissions")
        // If CommonPrefs.getInstance() returns null, the comparison is false, and this falls
        // through to a plain permission check without prompting.
        if (CommonPrefs.getInstance()?.getBoolean(SP_KEY_HAS_REQUEST_NOTIFY_PERMISSION, false) == false) {
            CommonPrefs.getInstance()?.putBoolean(SP_KEY_HAS_REQUEST_NOTIFY_PERMISSION, true)
            // Below API 33 (TIRAMISU) there is no runtime notification permission to request, so
            // the first call reports true.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                onResult(true)
            } else {
                if (hasPermissions(NOTIFICATION_PERMISSIONS)) {
                    onResult(true)
                } else {
                    addCard(getString(R.string.permission_request_title_notifications))
                    onNotificationPermissionResult = onResult
                    notificationPermissionLauncher.launch(NOTIFICATION_PERMISSIONS)
                }
            }
        } else {
            // After the first call, the user is never prompted again; the callback just reflects
            // the current grant.
            onResult(hasPermissions(NOTIFICATION_PERMISSIONS))
        }
    }

    /**
     * 是否有录音权限
     */
    fun hasAudioPermissions(): Boolean {
        return hasPermissions(RECORD_AUDIO_PERMISSIONS)
    }

    /**
     * 是否有相机权限
     */
    fun hasCameraPermissions(): Boolean {
        return CAMERA_PERMISSIONS.all { permission ->
            ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * 是否有通知权限
     */
    fun hasNotificationPermissions(): Boolean {
        // Below API 33 only the app-level notification switch decides. From API 33 on, the runtime
        // grant must also be held.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            NotificationManagerCompat.from(this).areNotificationsEnabled()
        } else {
            hasPermissions(NOTIFICATION_PERMISSIONS) && NotificationManagerCompat.from(this).areNotificationsEnabled()
        }
    }

    /**
     * 是否有权限
     */
    fun hasPermissions(permissions: Array<String>): Boolean {
        // An empty array returns true, since all on an empty array is true.
        return permissions.all { permission ->
            ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * 通过相册获取图片
     */
    fun pickImage(maxCount: Int, onResult: (List<Uri>) -> Unit) {
        // From API 33 the system photo picker is used, with its own limit extra; older versions
        // use the document picker, where multi-select is only a yes/no flag.
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Intent(MediaStore.ACTION_PICK_IMAGES).apply {
                type = "image/*"
                this.type = "image/*"
                if (maxCount > 1) {
                    putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, maxCount)
                }
            }
        } else {
            Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                type = "image/*"
                addCategory(Intent.CATEGORY_OPENABLE)
                if (maxCount > 1) {
                    putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                }
            }
        }
        onPickImageResult = onResult
        // A count of 0 or less becomes 1, so handlePickImageResult keeps at least one URI.
        pickImageMaxCount = maxCount.coerceAtLeast(1)
        pickImageLauncher.launch(intent)
    }

    /**
     * 通过相册获取视频
     * @param maxCount 视频选择数量上限，默认 1
     */
    fun pickVideo(maxCount: Int = 1, onResult: (List<Uri>) -> Unit) {
        // State is stored before the intent is built; the cap uses the coerced value, while the
        // picker extra uses the raw maxCount.
        onPickVideoResult = onResult
        pickVideoMaxCount = maxCount.coerceAtLeast(1)

        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Intent(MediaStore.ACTION_PICK_IMAGES).apply {
                type = "video/*"
                if (maxCount > 1) {
                    putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, maxCount)
                }
            }
        } else {
            Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                type = "video/*"
                addCategory(Intent.CATEGORY_OPENABLE)
                if (maxCount > 1) {
                    putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                }
            }
        }
        pickVideoLauncher.launch(intent)

    }

    /**
     * 通过相机获取图片
     */
    @SuppressLint("InlinedApi")
    fun takePhoto(onResult: (List<Uri>) -> Unit) {
        // If no activity can handle the capture intent, nothing is launched and onResult is never
        // called.
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        takePictureIntent.resolveActivity(packageManager)?.also {
            // A timestamped name, e.g. IMG_20240101_120000.jpg, keeps successive captures in
            // distinct MediaStore rows under Pictures/yycampro.
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, "IMG_$timeStamp.jpg")
                put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/yycampro")
            }
            // The camera app writes into this pre-created row through EXTRA_OUTPUT, and the URI is
            // kept for the null-intent fallback.
            val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)!!
            currentPhotoUri = uri
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            onPickImageResult = onResult
            // Shares the image launcher, so the capture result goes through handlePickImageResult,
            // with the same reset and cap rules.
            pickImageLauncher.launch(takePictureIntent)
        }
    }
}
