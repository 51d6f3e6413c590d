/*
 * Picks which camera implementation to use from shared preferences. A local override saved by the
 * settings page wins; otherwise the value stored under a per-app remote key is used; otherwise
 * CAMERA_MODULE. Remote JSON is turned into an implementation by parseRemoteImplementation, and
 * stored values are matched to enum names by findImplementationByName.
 */
package unnamed

import android.content.Context

import com.yy.yycampro.home.impl.camera.CameraImplementation

import kotlin.jvm.Volatile

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

object CameraImplementationResolver {

    private const val AB_SDK_SPACE = "camera_implementation_internal_ab"
    private const val PREF_KEY_LOCAL_OVERRIDE = "local_override_implementation"
    // 最新远程配置诊断快照
    @Volatile
    var lastRemoteSnapshot: RemoteConfigSnapshot? = null
    // 基础配置默认值
    val defaultImplementation: CameraImplementation = CameraImplementation.CAMERA_MODULE

    // 远程配置唯一 key: remote_true_false_{appTag}
    fun getRemoteConfigKey(): String {
        // Both branches build the same key; for example, app tag abc gives remote_true_false_abc.
        if (EnvManager.isProductEnv()) {
            return "remote_true_false_${AppContextHolder.getAppTag()}"
        } else {
            return "remote_true_false_${AppContextHolder.getAppTag()}"
        }

    }

    fun readLocalOverride(context: Context): CameraImplementation? {
        // Falls back to the given context when it has no application context.
        val appContext = context.applicationContext ?: context
        // A non-string value under the key throws ClassCastException and is treated as absent.
        val raw = try {
            appContext.getSharedPreferences(AB_SDK_SPACE, Context.MODE_PRIVATE)
                .getString(PREF_KEY_LOCAL_OVERRIDE, null)
        } catch (_: ClassCastException) {
            null
        }
        // Null or an unknown name returns null, so resolveImplementation moves on to the remote
        // value.
        return findImplementationByName(raw)
    }

    /**
     * 从本地 SharedPreferences 直接读取远程落库值。
     *
     * 不触发远程拉取；未命中时回落到默认实现。
     */
    private fun readResolvedImplementation(context: Context): CameraImplementation {
        val appContext = context.applicationContext ?: context
        val prefs = appContext.getSharedPreferences(AB_SDK_SPACE, Context.MODE_PRIVATE)
        val key = getRemoteConfigKey()
        val stored = try {
            prefs.getString(key, null)
        } catch (_: ClassCastException) {
            null
        }
        // A stored name that matches no entry is treated like a missing one.
        return findImplementationByName(stored) ?: defaultImplementation
    }

    fun saveLocalOverride(context: Context, implementation: CameraImplementation?) {
        val appContext = context.applicationContext ?: context
        appContext.getSharedPreferences(AB_SDK_SPACE, Context.MODE_PRIVATE).edit().apply {
            // Passing null removes the override, restoring the remote-then-default lookup.
            if (implementation == null) {
                remove(PREF_KEY_LOCAL_OVERRIDE)
            } else {
                putString(PREF_KEY_LOCAL_OVERRIDE, implementation.name)
            }
            // apply commits in memory at once and writes to disk in the background.
            apply()
        }
    }

    /**
     * 解析远程配置 JSON，提取 "mode" 字段并映射到 CameraImplementation。
     * 支持非字符串的 mode：1 -> THUNDER, 2 -> CAMERA_MODULE，其他/缺失/异常均回落 defaultImplementation。
     */
    fun parseRemoteImplementation(json: String?): CameraImplementation {
        if (json.isNullOrEmpty()) return defaultImplementation
        return try {
            val element = Json.parseToJsonElement(json)
            val modePrimitive = (element as? JsonObject)?.get("mode") as? JsonPrimitive
            // Only non-string primitives count: the number 2 gives CAMERA_MODULE, but the string
            // "2", the number 2.0 or a missing field give the default.
            if (modePrimitive == null || modePrimitive.isString) return defaultImplementation
            when (modePrimitive.content) {
                "2" -> CameraImplementation.CAMERA_MODULE
                "1" -> CameraImplementation.THUNDER
                else -> defaultImplementation
            }
        } catch (_: IllegalArgumentException) {
            defaultImplementation
        }
    }

    /**
     * Uses an exact, case-sensitive match on the enum name, and null matches nothing.
     */
    fun findImplementationByName(name: String?): CameraImplementation? =
        CameraImplementation.entries.find { it.name == name }


    /**
     * 优先读取 setting 页写入的本地覆盖，未命中再回落远端配置。
     */
    fun resolveImplementation(context: Context): CameraImplementation =
        readLocalOverride(context) ?: readResolvedImplementation(context)

    /**
     * 远程配置诊断快照。
     */
    data class RemoteConfigSnapshot(
        val scopeKey: String,
        val uid: Long?,
        val receivedAtMs: Long,
        val configsPresent: Boolean,
        val rawPreview: String?,
        val rawLength: Int,
        val parsedImplementation: CameraImplementation,
        val saved: Boolean
    )
}
