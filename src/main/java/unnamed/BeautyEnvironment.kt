package unnamed

/** The emoji and gesture view models get the beauty manager as their environment. */
typealias BeautyEnvironment = BeautyManager

/** The cache mapping works on the beauty manager. */
typealias BeautyOvoEffectManage = BeautyManager

/** A remote effect's cache folder, as the cache mapping labels it. */
typealias BeautyOvoEffectCacheDir = CacheDir

/** The beauty panel's state record and the uid it belongs to. */
typealias BeautyPanelDialogCacheRepository = StateHolder
