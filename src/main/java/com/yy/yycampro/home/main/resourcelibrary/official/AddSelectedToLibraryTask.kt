/*
 * Writes the selected image and video items into the resource library through the view model's
 * library service, then builds an OfficialAddResult from the list sizes and from counters held in
 * shared Ref objects. The counters are read only when execute runs, so the caller must finish
 * updating them first. After logging, one toast is chosen by priority, and onComplete receives the
 * result last.
 */
package com.yy.yycampro.home.main.resourcelibrary.official

import android.app.Application
import android.content.Context
import com.yy.yycampro.R
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import kotlin.jvm.internal.Ref
import tv.athena.klog.api.KLog
import tv.athena.util.toast.ToastUtil

/**
 * 添加已下载素材到资源库的任务执行器
 */
class AddSelectedToLibraryTask(
    private val viewModel: OfficialMaterialViewModel,
    private val imageItems: List<ResourceItem.ImageItem>,
    private val videoItems: List<ResourceItem.VideoItem>,
    private val duplicated: Ref.IntRef,
    private val failed: Ref.IntRef,
    private val limitExceeded: Ref.BooleanRef,
    private val onComplete: (OfficialAddResult) -> Unit
) {

    fun execute() {
        // 通过 IResourceLibraryService 写入资源库
        if (imageItems.isNotEmpty()) {
            viewModel.libraryService.value?.addImageItems(imageItems)
        }
        if (videoItems.isNotEmpty()) {
            viewModel.libraryService.value?.addVideoItems(videoItems)
        }

        // added counts every item passed in, so 3 images and 2 videos give 5, even if
        // libraryService held no value and nothing was written.
        val totalItems = imageItems.size + videoItems.size

        val addResult = OfficialAddResult(
            added = totalItems,
            duplicated = duplicated.element,
            failed = failed.element,
            limitExceeded = limitExceeded.element
        )

        // 记录日志并弹出 Toast
        KLog.i(viewModel.logTag, "addSelectedToLibrary: $addResult")

        val context: Context = viewModel.getApplication<Application>()
        // The first true branch wins. With limitExceeded set and failed at 2, only the limit
        // message shows. With empty lists and all counters at zero, no toast appears.
        when {
            limitExceeded.element -> {
                ToastUtil.b(R.string.material_limit_exceeded)
            }

            failed.element > 0 -> {
                val message = context.getString(
                    R.string.material_added_with_failures,
                    totalItems,
                    failed.element
                )
                ToastUtil.c(message)
            }

            duplicated.element > 0 -> {
                ToastUtil.b(R.string.material_duplicate_added)
            }

            totalItems > 0 -> {
                val message = context.getString(R.string.material_added_success, totalItems)
                ToastUtil.c(message)
            }
        }
        onComplete(addResult)
    }
}
