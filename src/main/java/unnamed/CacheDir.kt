/*
 * Names the cache directories for resource kinds. Each kind is a nested object with a fixed name.
 * toString prints "cacheDirName:" followed by that name.
 */
package unnamed

/**
 * Null for EmptyCache and DefaultCache, which then print "cacheDirName:null".
 */
abstract class CacheDir(
    @JvmField val dirName: String?
) {
    override fun toString(): String {
        return "cacheDirName:${dirName}"
    }

    /**
     * Their protected constructors keep code outside the class and its subclasses from creating
     * them. Neither one has a companion instance.
     */
    class EmptyCache protected constructor() : CacheDir(null)
    class DefaultCache protected constructor() : CacheDir(null)

    object FilterCache : CacheDir("Filter")

    object ImageStickerCache : CacheDir("ImageSticker")

    object GestureCache : CacheDir("Gesture")

    object ShapeCache : CacheDir("Shape")

    object SpecialEffectCache : CacheDir("SpecialEffect")

    object StyleUpCache : CacheDir("StyleUp")

    //文字贴纸
    object TextStickerCache : CacheDir("TextSticker")

    //背景类
    //虚拟背景
    // Unlike most siblings, this name keeps the Cache suffix.
    object VirBgResCache : CacheDir("VirBgResCache")

    //虚拟背景
    // Also keeps the Cache suffix in its directory name.
    object VirBgEffectCache : CacheDir("VirBgEffectCache")
    //虚拟三维背景
    object VirThreeDimenEffectCache : CacheDir("VirThreeDimenEffect")

    companion object {
        @JvmField val FILTER_CACHE = FilterCache
        @JvmField val STYLE_UP_CACHE = StyleUpCache
        @JvmField val GESTURE_CACHE = GestureCache
        @JvmField val SPECIAL_EFFECT_CACHE = SpecialEffectCache
        @JvmField val IMAGE_STICKER_CACHE = ImageStickerCache
        @JvmField val TEXT_STICKER_CACHE = TextStickerCache
    }
}

/** The beauty effects' cache folders are these. */
typealias EffectCacheType = CacheDir
