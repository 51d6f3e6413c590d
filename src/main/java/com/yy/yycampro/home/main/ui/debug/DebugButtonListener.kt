/*
 * Handles clicks on the debug sheet's buttons, running one action chosen by the actionId fixed at
 * construction. Action 0 restores the default capture-replacement image, and 1 starts
 * initViewsTask on a default scope. Action 2 reserves a video export controller, creates a pending
 * MediaStore entry and starts an export using codec and bitrate read from the sheet's radio
 * buttons. Action 3 runs setCameraModuleOperationsDebug8, and any other id collects up to twelve
 * videos for the user to pick as preset media. The export path stores the controller and its
 * observer job on the fragment, and a later click cancels the earlier job before starting a new
 * one.
 */
package com.yy.yycampro.home.main.ui.debug

import android.app.AlertDialog
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.yy.yycampro.baselib.utils.CaptureReplaceImageHelper
import com.yy.yycampro.home.R
import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.home.main.ui.bottom.IMediaRecordService
import kotlinx.coroutines.launch
import java.util.Locale
import kotlin.collections.listOfNotNull
import kotlin.collections.setOf
import kotlin.collections.take
import tv.athena.klog.api.KLog
import unnamed.AppContextHolder
import unnamed.AxisCenter
import unnamed.CoroutineScopes
import unnamed.DebugExportListener
import unnamed.FragmentScopeHelper
import unnamed.RecordConfig

/**
 * Keeps no state besides its two constructor values; every click reads and writes state held on
 * the fragment.
 */
internal class DebugButtonListener(
    private val fragment: CameraDebugSheet,
    private val actionId: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (actionId) {
            0 -> {
                // The custom path is cleared before the republish, so resetBitmapPublish runs with
                // no custom image set. The republish happens only when capture replacement is
                // enabled; otherwise only the label and the toast change.
                CaptureReplaceImageHelper.setCustomImagePath(null)
                fragment.updateImageNameLabel(null)
                if (CaptureReplaceImageHelper.isCaptureReplaceEnabled()) {
                    // Runs in the fragment's lifecycleScope, so it is cancelled if the fragment is
                    // destroyed first.
                    fragment.lifecycleScope.launch { fragment.resetBitmapPublish() }
                }
                Toast.makeText(fragment.requireContext(), "已恢复为默认图片", Toast.LENGTH_SHORT).show()
            }

            1 -> {
                fragment.run {
                    KLog.i("DevTestDialogFragment", "testLogin")

                    // Runs on CoroutineScopes.defaultScope rather than one of the fragment's
                    // lifecycle scopes.
                    CoroutineScopes.defaultScope.launch {
                        initViewsTask()
                    }
                }
            }

            2 -> {
                KLog.i("DevTestDialogFragment", "btnTestExport clicked")
                // Requires the view binding to exist; the force unwrap throws if the view is
                // already gone. Later status updates use safe calls instead.
                val binding = fragment.binding!!
                // The third radio button selects HEVC; any other choice, including none, selects
                // AVC.
                val codec = if (binding.debugRadioButton3.isChecked) "video/hevc" else "video/avc"
                // Any id other than buttons 6 and 7 gives 40, including -1 when nothing in the
                // group is checked.
                val bitrateMbps = when (binding.debugRadioGroup2.checkedRadioButtonId) {
                    R.id.debugRadioButton6 -> 20
                    R.id.debugRadioButton7 -> 28
                    else -> 40
                }
                // The value is converted from megabits to bits per second, so 28 becomes
                // 28_000_000. The largest value, 40_000_000, fits in an Int.
                val bitrate = bitrateMbps * 1_000_000

                Toast.makeText(
                    fragment.context, "开始请求录制 ($codec, ${bitrateMbps}Mbps)...", Toast.LENGTH_SHORT
                ).show()

                val mediaRecordService =
                    AxisCenter.serviceLookup.getService(IMediaRecordService::class.java)

                // A missing service and a null controller both show the same status text.
                if (mediaRecordService != null) {
                    // A null controller ends the click before any state on the fragment is
                    // touched.
                    val controller = mediaRecordService.reserveVideoExport()
                    if (controller == null) {
                        fragment.binding?.debugTextView1?.text = "状态: 当前录制或相机根尚未退出"
                        return
                    }

                    fragment.overlayController = controller

                    // Cancelling the earlier observer job first means only the latest controller
                    // is observed.
                    fragment.exportJob?.cancel()

                    // The observer is launched before the MediaStore insert and before
                    // startExport, so it is set up before the export begins.
                    fragment.exportJob =
                        FragmentScopeHelper.scopeOf(fragment).launch {
                            fragment.observeDebugExport(controller)
                        }

                    var insertedUri: Uri? = null
                    try {
                        val thunderService = AxisCenter.serviceLookup.getService(IThunderApi::class.java)
                        val encodeParams = thunderService?.videoEncodeParams?.value
                        // Falls back to 1080x1920 at 30 fps when the Thunder service or its encode
                        // params are missing.
                        val resolvedWidth = encodeParams?.width ?: 1080
                        val resolvedHeight = encodeParams?.height ?: 1920
                        val resolvedFps = encodeParams?.fps ?: 30
                        // 使用 MediaStore 创建文件并获取 URI

                        val timestamp = java.text.SimpleDateFormat(
                            "yyyyMMdd_HHmmss", java.util.Locale.getDefault()
                        ).format(java.util.Date())
                        val fileName = "$timestamp.mp4"

                        val contentValues =
                            android.content.ContentValues().apply {

                                put(
                                    android.provider.MediaStore.MediaColumns.TITLE,
                                    fileName,
                                )

                                put(
                                    android.provider.MediaStore.MediaColumns.DISPLAY_NAME,
                                    fileName,
                                )

                                put(
                                    android.provider.MediaStore.MediaColumns.MIME_TYPE,
                                    "video/mp4",
                                )

                                // DATE_ADDED is stored in seconds while DATE_TAKEN below is in
                                // milliseconds, which is why only this value is divided by 1000.
                                put(
                                    android.provider.MediaStore.MediaColumns.DATE_ADDED,
                                    System.currentTimeMillis() / 1000,
                                )

                                put(
                                    android.provider.MediaStore.Video.Media.DATE_TAKEN,
                                    System.currentTimeMillis(),
                                )

                                // Places the file under Movies/YyCamPro in shared storage.
                                put(
                                    android.provider.MediaStore.MediaColumns.RELATIVE_PATH,
                                    android.os.Environment.DIRECTORY_MOVIES + "/YyCamPro",
                                )

                                // A value of 1 marks the item as pending while it is being
                                // written; it has to be set back to 0 once the file is complete.
                                put(
                                    android.provider.MediaStore.Video.Media.IS_PENDING,
                                    1,
                                )
                            }

                        val videoExternalUri =
                            android.provider.MediaStore.Video.Media.getContentUri("external")

                        // Inserting the row creates the URI that the recorder writes into.
                        val uri =
                            AppContextHolder.getAppContext().contentResolver.insert(
                                videoExternalUri,
                                contentValues,
                            )

                        // A null URI means no row was created, so the export is abandoned before
                        // startExport is called.
                        if (uri == null) {
                            KLog.e(
                                "DevTestDialogFragment",
                                "Failed to create media store entry for video export",
                            )
                            // The reserved controller is closed because no export will be started
                            // on it.
                            controller.close()
                            return
                        }

                        insertedUri = uri

                        val config =
                            RecordConfig(
                                outputUri = uri,
                                width = resolvedWidth,
                                height = resolvedHeight,
                                fps = resolvedFps,
                                bitrate = bitrate,
                                mime = codec,
                            )

                        KLog.i(
                            "DevTestDialogFragment",
                            "Calling owned video export: $config",
                        )

                        // Progress, stop and error callbacks for this export go to a
                        // DebugExportListener bound to the fragment.
                        controller.startExport(
                            config,
                            DebugExportListener(fragment),
                        )
                    } catch (e: Exception) {
                        // Any exception thrown during setup or startExport closes the controller
                        // and shows a status text pointing at the preview not running.
                        controller.close()
                        insertedUri?.let { pendingUri ->
                            runCatching {
                                AppContextHolder.getAppContext().contentResolver.delete(pendingUri, null, null)
                            }
                        }
                        KLog.e("DevTestDialogFragment", "Failed to start record result UI", e)
                        fragment.binding?.debugTextView1?.text = "状态: 初始化失败 (请先开启预览)"
                    }
                } else {
                    fragment.binding?.debugTextView1?.text = "状态: 当前录制或相机根尚未退出"
                }
            }

            3 -> {
                // Runs in the view lifecycle scope, so it is cancelled when the sheet's view is
                // destroyed, not just the fragment.
                fragment.viewLifecycleOwner.lifecycleScope.launch                     {
                    fragment.setCameraModuleOperationsDebug8()
                }
            }

            else -> {
                // Handles every actionId other than 0 to 3; collects at most twelve candidates.
                val videoCandidates = ArrayList<CameraDebugSheet.DebugVideoCandidate>()

                // Any exception from the query is logged, and the code then falls through to the
                // directory scan.
                runCatching {
                    val resolver = fragment.requireContext().contentResolver
                    val summaryProjection =
                        arrayOf(
                            MediaStore.Video.Media._ID,
                            MediaStore.Video.Media.DISPLAY_NAME,
                            MediaStore.Video.Media.DURATION,
                        )

                    // Newest videos come first. If the query returns a null cursor, the use block
                    // is skipped and the list stays empty.
                    resolver
                        .query(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            summaryProjection,
                            null,
                            null,
                            "${MediaStore.Video.Media.DATE_ADDED} DESC",
                        )?.use { cursor ->
                            val idCol = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
                            val nameCol =
                                cursor.getColumnIndexOrThrow(
                                    MediaStore.Video.Media.DISPLAY_NAME,
                                )
                            val durCol = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)

                            // Stops after twelve rows even if the cursor has more.
                            while (cursor.moveToNext() && videoCandidates.size < 12) {
                                val id = cursor.getLong(idCol)
                                // A null display name becomes, for example, "video_42" for id 42.
                                val name = cursor.getString(nameCol) ?: "video_$id"
                                // Integer division truncates, so 95500 ms is labelled "95s".
                                val durationMs = cursor.getLong(durCol)
                                val contentUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id.toString())
                                videoCandidates +=
                                    CameraDebugSheet.DebugVideoCandidate(
                                        label = "$name (${durationMs / 1000}s)",
                                        contentUri = contentUri,
                                    )
                            }
                        }
                }.onFailure {
                    KLog.e("DevTestDialogFragment", "queryPresetVideoCandidates failed", it)
                }

                // The file scan runs only when the MediaStore path produced nothing, whether it
                // failed or was empty.
                if (videoCandidates.isEmpty()) {
                    // listOfNotNull drops the app-specific directory when getExternalFilesDir
                    // returns null.
                    val preferredDirs =
                        listOfNotNull(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                            fragment.requireContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES),
                        )
                    for (dir in preferredDirs) {
                        val files =
                            dir.listFiles()?.filter {
                                it.isFile && setOf("mp4", "mov", "mkv").contains(it.extension.lowercase(Locale.getDefault()))
                            }.orEmpty()
                        // The shrinking take keeps the total at twelve across directories; nine
                        // files from Movies leave room for only three from Downloads.
                        files.take(12 - videoCandidates.size).forEach { file ->
                            videoCandidates +=
                                CameraDebugSheet.DebugVideoCandidate(
                                    label = file.name,
                                    filePath = file.absolutePath,
                                )
                        }
                    }
                }

                if (videoCandidates.isEmpty()) {
                    Toast
                        .makeText(
                            fragment.requireContext(),
                            "未找到可用视频",
                            Toast.LENGTH_SHORT,
                        ).show()
                } else {
                    // The index passed to the item callback maps directly into videoCandidates,
                    // since the labels are built in the same order.
                    AlertDialog
                        .Builder(fragment.requireContext())
                        .setTitle("选择预置视频")
                        .setItems(videoCandidates.map { it.label }.toTypedArray()) { _, which ->
                            val selected = videoCandidates[which]
                            // Candidates from the MediaStore query were built with a contentUri
                            // and those from the directory scan with a filePath; the path is
                            // checked first.
                            if (selected.filePath != null) {
                                KLog.i(
                                    "DevTestDialogFragment",
                                    "Reserve preset video path=${selected.filePath}",
                                )
                                fragment.onPresetMediaPath(selected.filePath)
                            } else if (selected.contentUri != null) {
                                KLog.i(
                                    "DevTestDialogFragment",
                                    "Reserve preset video uri=${selected.contentUri}",
                                )
                                fragment.onPresetMediaUri(selected.contentUri)
                            }
                        }.show()
                }
            }
        }
    }
}
