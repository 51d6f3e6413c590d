/*
 * Image loading contract the host supplies for beauty panels. It covers direct loads into an
 * ImageView, GIF loads, video-cover thumbnails, cache warm-up through preload, and suspend calls
 * that return the Drawable itself. AbsImageLoadProvider gives loadThumbnail a default no-op.
 */
package tv.athena.live.beauty.core.api

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView

interface IImageLoadProvider {

    /**
     * The load overloads differ only in what they fall back on: nothing, a Drawable, a resource
     * id, or a resource id plus a corner radius. The url is nullable in each of them.
     */
    fun load(url: String?, imageView: ImageView)

    fun load(url: String?, imageView: ImageView, placeholderDrawable: Drawable?)

    fun load(url: String?, imageView: ImageView, defaultResId: Int)

    fun load(url: String?, imageView: ImageView, defaultResId: Int, cornerRadius: Int)

    fun loadGif(url: String?, imageView: ImageView)


    /**
     * The GIF counterpart of the four-argument load, with a fallback resource and a corner radius.
     */
    fun loadGif(url: String?, imageView: ImageView, defaultResId: Int, cornerRadius: Int)

    /**
     * 预加载视频素材第一帧作为封面图
     * 
     * @param localFilePath 本地文件路径
     * @param imageView 目标ImageView
     * @param placeholderLocalUrl placeholder首见的图片url 等同 imageView使用该url，fallback使用placeholderResId
     * @param placeholderResId placeholder异常时fallback使用的本地图片资源id
     */
    fun loadThumbnail(localFilePath: String?, imageView: ImageView, placeholderLocalUrl: String?, placeholderResId: Int?)

    /**
     * 预加载图片
     * @param context
     * @param url 图片远端地址
     */
    fun preload(context: Context,url: String?)

    /**
     * 预加载图片
     * @param context
     * @param url 图片远端地址
     * @param width 目标宽度
     * @param height 目标高度
     */
    fun preload(context: Context,url: String?,width: Int,height: Int)


    /**
     * 使用触发的请求，返回结果
     */
    suspend fun submitGetDrawable(context: Context, url: String?): Drawable?


    /**
     * 使用触发的请求，返回结果
     */
    suspend fun submitGetDrawable(context: Context, url: String?,width: Int,height: Int): Drawable?
    
    class ImageLoadMarker
}
