/*
 * The app's version as the package manager reports it (name, code and the numeric
 * major.minor.patch parts of the name), read once and cached, plus parsing of version strings
 * from server configs.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageManager

class VersionUtils(
    @get:JvmName("versionName") val versionName: String,
    val versionCode: Int,
) {
    val major: Int
    val minor: Int
    val patch: Int

    init {
        val parts = numbers(versionName)
        major = parts.getOrElse(0) { 0 }
        minor = parts.getOrElse(1) { 0 }
        patch = parts.getOrElse(2) { 0 }
    }

    /** Names like "2.5.1-beta" mark test builds. */
    val isBeta: Boolean get() = versionName.contains("beta", ignoreCase = true)

    fun getVersionName(): String = versionName

    fun getVersionName(context: Context): String = versionName

    fun versionName(context: Context): String = versionName

    override fun toString(): String = versionName

    companion object {
        @Volatile
        private var local: VersionUtils? = null

        /** Leading digit groups of a name: "2.5.1_beta" gives [2, 5, 1]. */
        private fun numbers(name: String): List<Int> =
            name.split('.').map { part -> part.takeWhile { it.isDigit() } }
                .takeWhile { it.isNotEmpty() }.map { it.toInt() }

        @JvmStatic
        fun getInstance(context: Context): VersionUtils = local ?: synchronized(this) {
            local ?: read(context).also { local = it }
        }

        @Suppress("DEPRECATION")
        private fun read(context: Context): VersionUtils = try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            VersionUtils(info.versionName ?: "", info.versionCode)
        } catch (e: PackageManager.NameNotFoundException) {
            VersionUtils("", 0)
        }

        @JvmStatic fun from(context: Context) = getInstance(context)
        @JvmStatic fun fromContext(context: Context) = getInstance(context)
        @JvmStatic fun of(context: Context) = getInstance(context)
        @JvmStatic fun forContext(context: Context) = getInstance(context)
        @JvmStatic fun getVersionInfo(context: Context) = getInstance(context)
        @JvmStatic fun getAppVersionInfo(context: Context) = getInstance(context)
        @JvmStatic fun getLocalVersion(context: Context) = getInstance(context)

        fun getVersionName(context: Context): String = getInstance(context).versionName
        @JvmStatic fun getVersionCode(context: Context): Int = getInstance(context).versionCode

        /** The host app is told apart by its package name. */
        @JvmStatic fun getHostId(context: Context): String = context.packageName

        /** Null when the text does not start with a number. */
        @JvmStatic
        fun parseVersion(text: String): VersionUtils? =
            if (numbers(text.trim()).isEmpty()) null else VersionUtils(text.trim(), 0)
    }
}
