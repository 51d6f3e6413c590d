package unnamed

/**
 * Backs StringStore with the CommonPrefs singleton. When getInstance returns null, reads yield
 * null and writes are dropped silently.
 */
internal object SharedStringStore : StringStore {
    override fun getString(key: String): String? {
        return CommonPrefs.getInstance()?.getString(key)
    }

    override fun putString(key: String, value: String) {
        CommonPrefs.getInstance()?.putString(key, value)
    }
}
