/*
 * Builds the four corners of a quad that draws a whole texture over a chosen view region.
 * projectQuad first settles the output size, from the geometry's declared size or else the
 * processor size turned by the processor rotation, and then swaps its axes for the preview
 * rotation. It asks TextureGeometry.CropHelper.textureCoords for the region in fill-cropped
 * normalized space. Each corner then goes through projectCorner: an optional turn about the
 * region's center, then the preview orientation, then the processor orientation. UVs stay fixed
 * per corner while the positions move.
 */
package com.yy.yycampro.home.impl.thunder.texture.processor

import kotlin.math.cos
import kotlin.math.sin
import unnamed.CameraProcessOutputGeometry
import unnamed.RenderSlot

object QuadProjector {
    data class Point2(val x: Float, val y: Float) {
        override fun toString(): String = "Point(x=$x, y=$y)"
    }
    data class TextureUv(val u: Float, val v: Float)
    data class Vertex(val position: Point2, val uv: TextureUv)
    data class Dimensions(val width: Int, val height: Int)

    data class ProjectedQuad(
        val lb: Vertex,
        val rb: Vertex,
        val lt: Vertex,
        val rt: Vertex
    ) {
        /**
         * This order (lb, rb, lt, rt) is what toNdcArray writes out and what bounds scans.
         */
        val vertices: List<Vertex> = listOf(lb, rb, lt, rt)

        /**
         * Gives the axis-aligned box around the possibly rotated corners, in the same normalized
         * space, with x and y as the left-bottom corner.
         */
        fun bounds(): TextureGeometry.TextureCoords {
            val left = vertices.minOf { it.position.x }
            val right = vertices.maxOf { it.position.x }
            val bottom = vertices.minOf { it.position.y }
            val top = vertices.maxOf { it.position.y }
            return TextureGeometry.TextureCoords(left, bottom, right - left, top - bottom)
        }

        /**
         * Maps [0, 1] to [-1, 1] (0 to -1, 0.5 to 0, 1 to 1) and writes eight interleaved x, y
         * floats.
         */
        fun toNdcArray(): FloatArray {
            return FloatArray(vertices.size * 2).also { output ->
                vertices.forEachIndexed { index, vertex ->
                    output[index * 2] = vertex.position.x * 2f - 1f
                    output[index * 2 + 1] = vertex.position.y * 2f - 1f
                }
            }
        }
    }

    /**
     * Each corner's UV matches its name, so texture (0, 0) sits at the quad's left-bottom before
     * orientation moves the positions.
     */
    private val uvLeftBottom = TextureUv(0f, 0f)
    private val uvRightBottom = TextureUv(1f, 0f)
    private val uvLeftTop = TextureUv(0f, 1f)
    private val uvRightTop = TextureUv(1f, 1f)

    /**
     * Mirrors horizontally first, then turns within the unit square; for example, 90 moves (0.2,
     * 0.1) to (0.9, 0.2).
     */
    private fun applyOrientation(point: Point2, slot: RenderSlot): Point2 {
        val mirrored = if (slot.mirrored) {
            Point2(1f - point.x, point.y)
        } else {
            point
        }
        // 只接受直角旋转，其余角度按 0 处理
        var rotation = (slot.rotation % 360 + 360) % 360
        if (rotation != 0 && rotation != 90 && rotation != 180 && rotation != 270) {
            rotation = 0
        }
        return when (rotation) {
            90 -> Point2(1f - mirrored.y, mirrored.x)
            180 -> Point2(1f - mirrored.x, 1f - mirrored.y)
            270 -> Point2(mirrored.y, 1f - mirrored.x)
            else -> mirrored
        }
    }

    private fun projectCorner(
        center: Point2,
        width: Int,
        height: Int,
        rotationDeg: Float,
        geometry: CameraProcessOutputGeometry,
        point: Point2,
        uv: TextureUv
    ): Vertex {
        val angle = rotationDeg % 360f
        // Offsets are scaled to pixels so the turn is not skewed on a non-square output. Example:
        // width 200, height 100, center (0.5, 0.5), point (1, 0.5) at 90 degrees gives dx 100 and
        // a result of (0.5, -0.5), so corners can leave [0, 1].
        val rotated = if (angle != 0f) {
            val rad = Math.toRadians(angle.toDouble())
            val cos = cos(rad).toFloat()
            val sin = sin(rad).toFloat()
            val safeWidth = width.coerceAtLeast(1).toFloat()
            val safeHeight = height.coerceAtLeast(1).toFloat()
            val dx = (point.x - center.x) * safeWidth
            val dy = (point.y - center.y) * safeHeight
            Point2(
                x = center.x + (dx * cos + dy * sin) / safeWidth,
                y = center.y + (-dx * sin + dy * cos) / safeHeight
            )
        } else {
            point
        }
        // Preview orientation is applied before processor orientation, and swapping them changes
        // the result when mirroring and turning are combined.
        val processorPreviewPosition = applyOrientation(applyOrientation(rotated, geometry.outputToPreview), geometry.processorToOutput)
        return Vertex(processorPreviewPosition, uv)
    }

    /**
     * Swaps axes for 90 and 270 (1920x1080 at 90 becomes 1080x1920) and forces each side to at
     * least 1.
     */
    private fun fitDimensions(width: Int, height: Int, rotation: Int): Dimensions {
        // 只接受直角旋转，其余角度按 0 处理
        var normalized = (rotation % 360 + 360) % 360
        if (normalized != 0 && normalized != 90 && normalized != 180 && normalized != 270) {
            normalized = 0
        }
        return when (normalized) {
            90, 270 -> Dimensions(height.coerceAtLeast(1), width.coerceAtLeast(1))
            else -> Dimensions(width.coerceAtLeast(1), height.coerceAtLeast(1))
        }
    }

    fun projectQuad(
        relativeX: Float,
        relativeY: Float,
        relativeWidth: Float,
        relativeHeight: Float,
        viewWidth: Int,
        viewHeight: Int,
        processorWidth: Int,
        processorHeight: Int,
        geometry: CameraProcessOutputGeometry,
        rotationDeg: Float
    ): ProjectedQuad {
        // The declared output size is used only when both sides are positive.
        val declaredOutput = if (geometry.outputWidth > 0 && geometry.outputHeight > 0) {
            Dimensions(geometry.outputWidth, geometry.outputHeight)
        } else {
            fitDimensions(processorWidth, processorHeight, geometry.processorToOutput.rotation)
        }
        // previewOutput is always at least 1x1, so textureCoords here always takes its fill-crop
        // path, since flipY is false.
        val previewOutput = fitDimensions(declaredOutput.width, declaredOutput.height, geometry.outputToPreview.rotation)
        // View sizes are forced to at least 1 because textureCoords divides by them.
        val coords = TextureGeometry.CropHelper.textureCoords(
            relativeX,
            relativeY,
            relativeWidth,
            relativeHeight,
            viewWidth.coerceAtLeast(1),
            viewHeight.coerceAtLeast(1),
            previewOutput.width,
            previewOutput.height,
            false
        )
        val right = coords.x + coords.width
        val top = coords.y + coords.height
        // The region's center is the pivot, so rotationDeg turns the quad about its own middle.
        val center = Point2(coords.x + coords.width / 2f, coords.y + coords.height / 2f)
        return ProjectedQuad(
            lb = projectCorner(center, previewOutput.width, previewOutput.height, rotationDeg, geometry, Point2(coords.x, coords.y), uvLeftBottom),
            rb = projectCorner(center, previewOutput.width, previewOutput.height, rotationDeg, geometry, Point2(right, coords.y), uvRightBottom),
            lt = projectCorner(center, previewOutput.width, previewOutput.height, rotationDeg, geometry, Point2(coords.x, top), uvLeftTop),
            rt = projectCorner(center, previewOutput.width, previewOutput.height, rotationDeg, geometry, Point2(right, top), uvRightTop),
        )
    }
}
