/*
 * Environment settings kept in the CommonPrefs store: the sp_hydra_env entry is read as Gson JSON
 * and setEnv writes the number as a string, while the product and test checks return fixed answers
 * and log each one.
 */
package unnamed

import com.google.gson.Gson
import tv.athena.klog.api.KLog

object EnvManager {

    private const val TAG: String = "EnvManager"

    var testEnvOverride: Boolean = false
    var isFloat: Boolean
        get() = testEnvOverride
        set(value) { testEnvOverride = value }

    private var hydraEnv: HydraEnv? = null

    /** Reads the saved live environment once; later calls keep the first answer. */
    fun ensureInit() {
        if (hydraEnv == null) hydraEnv = getHydraEnv()
    }

    fun loadEnvConfig(): HydraEnv? {
        ensureInit()
        return hydraEnv
    }

    fun getHydraEnv(): HydraEnv? {
        val mainProcPreference = CommonPrefs.get()
        val json = mainProcPreference?.getString("sp_hydra_env")
        // When the store or the key is missing, json is null, and Gson's fromJson returns null for
        // null input.
        return Gson().fromJson(json, HydraEnv::class.java)
    }

    fun setEnv(env: Int) {
        KLog.i(TAG, "setEnv: env= $env")
        val mainProcPreference = CommonPrefs.get()
        mainProcPreference?.putString("sp_env", env.toString())
    }

    fun isHiidoTestEnv(): Boolean {
        val bl = false
        KLog.i(TAG, "isHiidoTestEnv: $bl")
        return bl
    }

    fun isProductEnv(): Boolean {
        val bl = true
        KLog.i(TAG, "isProductEnv: $bl")
        return bl
    }

    fun isDevEnv() = isTestEnv()

    fun isTestEnv(): Boolean {
        val bl = !isProductEnv()
        KLog.i(TAG, "isTestEnv: $bl")
        return bl
    }
}
