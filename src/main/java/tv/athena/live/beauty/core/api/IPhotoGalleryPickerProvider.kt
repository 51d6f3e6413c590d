/*
 * Host contract for opening a gallery picker. The parameter object carries the count limit, the
 * allowed file types, an optional file checker, and a state flow that changes when selection
 * finishes.
 */
package tv.athena.live.beauty.core.api

import java.util.Arrays

import kotlinx.coroutines.flow.MutableStateFlow

import tv.athena.live.beauty.component.matting.utils.LocalMattingFileChecker

/**
 * 图库选择器
 */
interface IPhotoGalleryPickerProvider {

    fun startGalleryIntent(param: GalleryIntentParam)

    enum class FileType {
        PNG, JPEG, MP4
    }

    /**
     * maxChosenCount defaults to 9. filterTypes and fileChecker have no defaults, so callers must
     * pass them, even as null.
     */
    data class GalleryIntentParam(
        /**
         * 最多可选择的文件数量
         */
        val maxChosenCount: Int = 9,
        /**
         * 允许的文件扩展名列表
         */
        val filterTypes: Array<FileType>?,
        /**
         * 文件检查工具
         */
        val fileChecker: LocalMattingFileChecker?,
        /**
         * 当选择完成后值将会发生变化
         */
        val resultFlow: MutableStateFlow<*>,
    ) {
        /**
         * A data class would print an Array by its identity, so Arrays.toString lists the elements
         * instead, for example [PNG, MP4], or "null" when filterTypes is null.
         */
        override fun toString(): String {
            val filterTypesText: String = Arrays.toString(filterTypes)
            return "GalleryIntentParam(maxChosenCount=$maxChosenCount, filterTypes=$filterTypesText, fileChecker=$fileChecker, resultFlow=$resultFlow)"
        }
    }
}
