/*
 * The user beauty config service: fetches the user's config from the server, parses its yy data
 * and visual effects JSON, lets every component update from it, and saves or exports it.
 */
package unnamed

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject

interface IntelligentShapeSession {
    val isUserConfigReady: MutableStateFlow<Boolean>

    fun setLastBeautyVersion(beautyVersion: Int?)
    fun getLastBeautyVersion(): Int?
    suspend fun fetchUserConfig(): String
    fun parseServerUserConfig()
    suspend fun callAllComponentUpdateUserConfig()
    fun getYyDataJson(): JSONObject?
    fun getYyDataFlatJson(): JSONObject?
    fun getVisualEffectsJson(): JSONObject?
    fun saveUserConfig(): Boolean
    fun exportUserConfig(): String
    fun clear()
    fun getUserConfigUpdateFlow(): MutableSharedFlow<Boolean>
    fun getSaveUserConfigFlow(): MutableSharedFlow<Long>
}

/** The beauty engine API names the same service so. */
typealias FaceDetector = IntelligentShapeSession
