/*
 * Converts between pixel rectangles in a view and normalized coordinates of a frame shown in that
 * view. centerFitRect places the whole frame inside the view, and cropCoords measures a pixel
 * region against that fitted rectangle. textureCoords measures a region against a frame scaled to
 * fill the view, and displayRect maps such normalized coordinates back to view pixels. Normalized
 * Y grows upward while pixel Y grows downward, so each conversion goes through the region's bottom
 * edge.
 */
package com.yy.yycampro.home.impl.thunder.texture.processor

import android.graphics.RectF
import kotlin.math.max
import kotlin.math.min

class TextureGeometry {
    /**
     * x and y give the left-bottom corner and width and height the extent; values are left
     * unclamped except in the unknown-texture branch of textureCoords.
     */
    data class TextureCoords(
        val x: Float,
        val y: Float,
        val width: Float,
        val height: Float
    )

    object CropHelper {
        /**
         * Scales by the smaller ratio so the whole frame fits. Example: view 1080x1920 and frame
         * 1920x1080 give scales 0.5625 and 1.778, content 1080x607.5, startY 656.25, and rect (0,
         * 656.25, 1080, 1263.75).
         */
        fun centerFitRect(
            viewWidth: Int,
            viewHeight: Int,
            frameWidth: Int,
            frameHeight: Int
        ): RectF {
            val scaleX = viewWidth / frameWidth.toFloat()
            val scaleY = viewHeight / frameHeight.toFloat()
            val minScale = min(scaleX, scaleY)
            val newWidth = frameWidth * minScale
            val newHeight = frameHeight * minScale
            val startX = (viewWidth - newWidth) / 2
            val startY = (viewHeight - newHeight) / 2
            return RectF(startX, startY, startX + newWidth, startY + newHeight)
        }

        /**
         * 精准计算内容坐标
         * @param viewWidth 控件宽度
         * @param viewHeight 控件高度
         * @param fX 区域左边 X（像素）
         * @param fY 区域上边 Y（像素）
         * @param fWidth 区域宽度（像素）
         * @param fHeight 区域高度（像素）
         */
        fun textureCoords(
            fX: Float,
            fY: Float,
            fWidth: Float,
            fHeight: Float,
            viewWidth: Int,
            viewHeight: Int,
            textureWidth: Int,
            textureHeight: Int,
            flipY: Boolean
        ): TextureCoords {
            // When the texture size is unknown, the region is normalized against the view alone;
            // position is clamped to [0, 1] and size to at least 0.01, and the value is flipped so
            // y is the bottom edge.
            if (textureWidth <= 0 || textureHeight <= 0) {
                return TextureCoords(
                    x = (fX / viewWidth).coerceIn(0f, 1f),
                    y = (1f - (fY + fHeight) / viewHeight).coerceIn(0f, 1f),
                    width = (fWidth / viewWidth).coerceIn(0.01f, 1f),
                    height = (fHeight / viewHeight).coerceIn(0.01f, 1f)
                )
            }

            // Same view-only normalization as above, but unclamped and with any texture size
            // ignored.
            if (flipY) {
                val textureLeft = fX / viewWidth
                val textureTop = (fY + fHeight) / viewHeight
                return TextureCoords(
                    x = textureLeft,
                    y = 1f - textureTop,
                    width = fWidth / viewWidth,
                    height = fHeight / viewHeight
                )
            }

            // 1. 还原世界坐标
            // 计算缩放比例
            val scaleX = viewWidth / textureWidth.toFloat()
            val scaleY = viewHeight / textureHeight.toFloat()
            // The larger ratio makes the content cover the view, so on the overflowing axis the
            // offset below is negative and that part is cropped.
            val cropScale = max(scaleX, scaleY)

            // 计算裁剪(居中填充)后的尺寸
            val contentWidth = textureWidth * cropScale
            val contentHeight = textureHeight * cropScale

            // 计算内容起始偏移 (物理像素)
            val viewContentOffsetX = (viewWidth - contentWidth) / 2
            // Example: view 1080x1920 and texture 1920x1080 give cropScale 1.778, content
            // 3413.3x1920, offsetX -1166.7 and offsetY 0.
            val viewContentOffsetY = (viewHeight - contentHeight) / 2

            // 区域左边界相对于内容左边界的物理像素位置
            val contentPhysicalX = fX - viewContentOffsetX
            // 注意：对于设备的逻辑像素, fY 向下增长；对于纹理的坐标系, Y 向上增长
            val contentViewPhysicalBottomY = fY + fHeight - viewContentOffsetY

            // 2. 计算UV
            val u = contentPhysicalX / contentWidth
            // Continuing the example with fX 540, fY 960 and a 100x100 region: u = 1706.7 / 3413.3
            // = 0.5, and v = 1 - 1060/1920 = 0.448 for the bottom edge; width is 0.029 and height
            // 0.052.
            val v = 1f - (contentViewPhysicalBottomY / contentHeight)
            val uWidth = fWidth / contentWidth
            val uHeight = fHeight / contentHeight
            return TextureCoords(u, v, uWidth, uHeight)
        }

        /**
         * @param relativeX 区域左边 X（像素）
         * @param relativeY 区域上边 Y（像素）
         * @param relativeWidth 区域宽度（像素）
         * @param relativeHeight 区域高度（像素）
         */
        fun cropCoords(
            relativeX: Float,
            relativeY: Float,
            relativeWidth: Float,
            relativeHeight: Float,
            viewWidth: Int,
            viewHeight: Int,
            textureWidth: Int,
            textureHeight: Int
        ): TextureCoords {
            // When any size is not positive, this falls back to the view-only normalization of
            // textureCoords by passing flipY as true.
            if (viewWidth <= 0 || viewHeight <= 0 || textureWidth <= 0 || textureHeight <= 0) {
                return textureCoords(
                    relativeX,
                    relativeY,
                    relativeWidth,
                    relativeHeight,
                    viewWidth,
                    viewHeight,
                    textureWidth,
                    textureHeight,
                    true
                )
            }

            // This measures against the fitted (letterboxed) rectangle, unlike the fill crop in
            // textureCoords, so a region outside the frame gives values outside [0, 1].
            val cropRect = centerFitRect(viewWidth, viewHeight, textureWidth, textureHeight)
            val u = (relativeX - cropRect.left) / cropRect.width()
            val height = relativeHeight / cropRect.height()
            val width = relativeWidth / cropRect.width()
            // 纹理坐标系 Y 向上，取区域底边相对于适配矩形的比例
            val centerYPercent = 1f - (relativeY + relativeHeight - cropRect.top) / cropRect.height()
            return TextureCoords(u, centerYPercent, width, height)
        }

        /**
         * 计算区域在设备上预览的矩形位置和大小（物理像素）
         * @param relativeX 相对裁剪区左边比例 [0, 1]
         * @param relativeY 相对裁剪区上边比例 [0, 1]
         * @param relativeWidth 相对裁剪区宽 [0, 1]
         * @param relativeHeight 相对裁剪区高 [0, 1]
         * @param viewWidth 视图宽度（像素）
         * @param viewHeight 视图高度（像素）
         * @param textureWidth 纹理宽度
         * @param textureHeight 纹理高度
         */
        fun displayRect(
            relativeX: Float,
            relativeY: Float,
            relativeWidth: Float,
            relativeHeight: Float,
            viewWidth: Int,
            viewHeight: Int,
            textureWidth: Int,
            textureHeight: Int,
            grid: Boolean
        ): RectF {
            // For the grid case or an unknown texture, the inputs are treated as fractions of the
            // view; pixel top is (1 - y - height) times viewHeight because y is the bottom edge.
            if (textureWidth <= 0 || textureHeight <= 0 || grid) {
                return RectF(
                    (relativeX * viewWidth),
                    ((1 - relativeY - relativeHeight) * viewHeight),
                    ((relativeX + relativeWidth) * viewWidth),
                    ((1 - relativeY) * viewHeight)
                )
            }

            val scaleX = viewWidth / textureWidth.toFloat()
            val scaleY = viewHeight / textureHeight.toFloat()
            val cropScale = max(scaleX, scaleY)

            val contentWidth = textureWidth * cropScale
            val contentHeight = textureHeight * cropScale

            val viewContentOffsetX = (viewWidth - contentWidth) / 2
            val viewContentOffsetY = (viewHeight - contentHeight) / 2
            // This is the inverse of the fill mapping in textureCoords. In that example, u 0.5
            // gives -1166.7 + 0.5 * 3413.3 = 540 as the left edge again, and the top edge is the
            // flipped bottom minus the region height.
            return RectF(
                viewContentOffsetX + relativeX * contentWidth,
                viewContentOffsetY + (1 - relativeY) * contentHeight - relativeHeight * contentHeight,
                viewContentOffsetX + (relativeX + relativeWidth) * contentWidth,
                viewContentOffsetY + (1 - relativeY) * contentHeight,
            )
        }
    }
}
