/*
 * Process-wide wrapper over the "CommonPref" SharedPreferences file, created on first access to
 * instance.
 */
package unnamed

import android.content.SharedPreferences

class CommonPrefs(prefs: SharedPreferences) : PreferenceStore(prefs) {
    fun putString(key: String, value: String) {
        this.saveString(key, value)
    }

    companion object {
        @Volatile
        var INSTANCE: CommonPrefs? = null
        
        @get:JvmName("instanceValue")
        val instance: CommonPrefs
            get() {
                // Double-checked locking: the volatile field makes the created instance visible to
                // every thread, and the second check inside the lock stops two threads that both
                // saw null from each creating one.
                if (INSTANCE == null) {
                    synchronized(CommonPrefs::class.java) {
                        if (INSTANCE == null) {
                            val ctx = ContextHolder.getAppContext()
                            INSTANCE = CommonPrefs(ctx.getSharedPreferences("CommonPref", 0))
                        }
                    }
                }
                return INSTANCE!!
            }

        // Callers reach the one store under these names too.
        @JvmStatic fun getInstance() = instance
        @JvmStatic fun instance() = instance
        @JvmStatic fun get() = instance
        @JvmStatic fun getPrefs() = instance
        @JvmStatic fun commonSp() = instance
        @JvmStatic fun store() = instance
    }

    object InstanceHolder {
        val instance get() = CommonPrefs.instance
    }
}
