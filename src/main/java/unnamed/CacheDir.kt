/*
 * Names the cache directories for resource kinds. Each kind is a nested subclass whose companion
 * holds a shared instance built with a fixed name. toString prints "cacheDirName:" followed by
 * that name.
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

    /**
     * The constructor is public, so instances with other names can be made. instance is the one
     * with the fixed name.
     */
    class FilterCache(name: String) : CacheDir(name) {
        companion object {
            @JvmField
            val instance: FilterCache = FilterCache("Filter")
        }
    }

    class ImageStickerCache(name: String) : CacheDir(name) {
        companion object {
            @JvmField
            val instance: ImageStickerCache = ImageStickerCache("ImageSticker")
        }
    }

    class GestureCache(name: String) : CacheDir(name) {
        companion object {
            @JvmField
            val instance: GestureCache = GestureCache("Gesture")
        }
    }

    class ShapeCache(name: String) : CacheDir(name) {
        companion object {
            @JvmField
            val instance: ShapeCache = ShapeCache("Shape")
        }
    }

    class SpecialEffectCache(name: String) : CacheDir(name) {
        companion object {
            @JvmField
            val instance: SpecialEffectCache = SpecialEffectCache("SpecialEffect")
        }
    }

    class StyleUpCache(name: String) : CacheDir(name) {
        companion object {
            @JvmField
            val instance: StyleUpCache = StyleUpCache("StyleUp")
        }
    }

    //文字贴纸
    class TextStickerCache(name: String) : CacheDir(name)  {
        companion object {
            @JvmField
            val instance: TextStickerCache = TextStickerCache("TextSticker")
        }
    }

    //背景类
    //虚拟背景
    class VirBgResCache(name: String) : CacheDir(name) {
        /**
         * Unlike most siblings, this name keeps the Cache suffix.
         */
        companion object {
            @JvmField
            val instance: VirBgResCache = VirBgResCache("VirBgResCache")
        }
    }

    //虚拟背景
    class VirBgEffectCache(name: String) : CacheDir(name) {
        /**
         * Also keeps the Cache suffix in its directory name.
         */
        companion object {
            @JvmField
            val instance: VirBgEffectCache = VirBgEffectCache("VirBgEffectCache")
        }
    }
    //虚拟三维背景
    class VirThreeDimenEffectCache(name: String) : CacheDir(name) {
        companion object {
            @JvmField
            val instance: VirThreeDimenEffectCache = VirThreeDimenEffectCache("VirThreeDimenEffect")
        }
    }

}
