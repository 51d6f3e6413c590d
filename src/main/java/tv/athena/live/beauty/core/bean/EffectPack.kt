/*
 * EffectPack wraps a ServerEffect and exposes the url, md5 and two keys for one of its two
 * resource slots, picked by source. For effects whose useType is 0, url and md5 come straight from
 * the effect fields and the keys are empty. For any other useType they come from a response that
 * queryUseEncryptResource fetches and stores in resource, so callers check isQueryNeeded, run the
 * query, then read the getters. The url and md5 getters write resolved values back into the shared
 * ServerEffect, so even reading them changes that object.
 */
package tv.athena.live.beauty.core.bean

import android.text.TextUtils
import com.google.gson.Gson
import com.yy.ovo.web.bo.pb.nano.Lpfm2Ovo
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import tv.athena.live.beauty.core.encryption.EncryptionCore
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.innovation.adapter.api.IBeautyOvoApi
import tv.athena.live.beauty.utils.ContinuationCallback
import unnamed.ApiResult
import unnamed.AxisCenter
import unnamed.BeautyLog
import unnamed.LogUtil
import unnamed.UseEncryptResourceCallback

class EffectPack(
    val effect: ServerEffect,
    val source: PackSource,
    val namePolicy: NamePolicy
) {
    /**
     * Set only after queryUseEncryptResource succeeds; while it is null, every key, url and md5
     * read for a non-zero useType yields "".
     */
    private var resource: UseEncryResourceResp? = null

    val effectId: String
        get() = effect.id.toString()

    /**
     * PRIMARY reads resourceUseInfo and SECONDARY reads resourceUseInfo2; a missing response, a
     * missing info block or a null key all give "".
     */
    val externalKey: String
        get() {
            BeautyLog.logDebug(
                "EffectPack",
                "get encryptKey name=" + policyName + ", useType=" + effect.useType + ", source=" + source
            )
            kotlin.run {
                // Effects with useType 0 never carry a key, whatever the source.
                if (effect.useType == 0) return ""

                when (source) {
                    PackSource.PRIMARY -> kotlin.run {
                        resource?.resourceUseInfo?.run {
                            return externalKey ?: ""
                        }
                        return ""
                    }
                    PackSource.SECONDARY -> kotlin.run {
                        return resource?.resourceUseInfo2?.externalKey ?: ""
                    }
                }
            }
            BeautyLog.logDebug("EffectPack", "get encryptKey not match return empty, name=" + policyName)
            return ""
        }

    /**
     * Same resolution as externalKey, but it returns the internalKey field of the chosen info
     * block.
     */
    val internalKey: String
        get() {
            BeautyLog.logDebug(
                "EffectPack",
                "get encryptKey2 name=" + policyName + ", useType=" + effect.useType + ", source=" + source
            )
            kotlin.run {
                if (effect.useType == 0) return ""
                when (source) {
                    PackSource.PRIMARY -> kotlin.run {
                        resource?.resourceUseInfo?.run {
                            return internalKey ?: ""
                        }
                        return ""
                    }
                    PackSource.SECONDARY -> kotlin.run {
                        return resource?.resourceUseInfo2?.internalKey ?: ""
                    }
                }
            }
            BeautyLog.logDebug("EffectPack", "get encryptKey not match return empty, name=" + policyName)
            return ""

        }


    val md5: String
        get() {
            BeautyLog.logDebug(
                "EffectPack",
                "get md5 name=" + policyName + ", useType=" + effect.useType + ", source=" + source
            )
            kotlin.run {
                // With useType 0 the md5 stored on the effect is final; a null md52 becomes "".
                if (effect.useType == 0) {
                    when (source) {
                        PackSource.PRIMARY -> {
                            return effect.md5
                        }
                        PackSource.SECONDARY -> {
                            return effect.md52 ?: ""
                        }
                    }
                } else {
                    when (source) {
                        PackSource.PRIMARY -> kotlin.run {
                            // A non-empty md5 already on the effect wins, so the response is
                            // consulted only while the cached value is empty.
                            if (!TextUtils.isEmpty(effect.md5)) {
                                return effect.md5
                            }
                            return kotlin.run {
                                // The value is cached on the effect before it is returned. If
                                // resource is still null, "" is stored, which keeps the cache
                                // empty so a read after a successful query still picks up the
                                // response value.
                                effect.md5 = resource?.resourceUseInfo?.md5 ?: ""
                                return resource?.resourceUseInfo?.md5 ?: ""
                            }
                        }

                        PackSource.SECONDARY -> kotlin.run {
                            if (!TextUtils.isEmpty(effect.md52)) {
                                return effect.md52!!
                            }
                            return kotlin.run {
                                effect.md52 = resource?.resourceUseInfo2?.md5 ?: ""
                                return resource?.resourceUseInfo2?.md5 ?: ""
                            }

                        }

                    }
                }
                BeautyLog.logDebug("EffectPack", "get Url not match return empty, name=" + policyName)
                return ""
            }

        }


    /**
     * Only LANDSCAPE_SUFFIX changes the name, for example "glow" becomes "glow_landscape"; KEEP
     * and CUSTOM both return effect.name unchanged.
     */
    val policyName: String
        get() {
            return when (namePolicy) {
                NamePolicy.KEEP -> {
                    effect.name
                }
                NamePolicy.LANDSCAPE_SUFFIX -> {
                    effect.name + "_landscape"
                }
                NamePolicy.CUSTOM -> {
                    effect.name
                }
            }
        }


    val url: String
        get() {
            BeautyLog.logDebug(
                "EffectPack",
                "get Url name=" + policyName + ", useType=" + effect.useType + ", source=" + source
            )
            kotlin.run {
                // With useType 0 the url comes from the effect itself, and a null url2 becomes "".
                if (effect.useType == 0) {
                    when (source) {
                        PackSource.PRIMARY -> {
                            return effect.url
                        }
                        PackSource.SECONDARY -> {
                            return effect.url2 ?: ""
                        }
                    }
                } else {
                    when (source) {
                        PackSource.PRIMARY -> kotlin.run {
                            // Unlike md5, there is no check for an existing value: once a
                            // response is held, every read overwrites effect.url from it. Before
                            // the query the stored url is left as it is and "" is returned.
                            resource?.let { effect.url = it.resourceUseInfo?.url ?: "" }
                            return resource?.resourceUseInfo?.url ?: ""
                        }
                        PackSource.SECONDARY -> kotlin.run {
                            resource?.let { effect.url2 = it.resourceUseInfo2?.url ?: "" }
                            return resource?.resourceUseInfo2?.url ?: ""
                        }
                    }
                }
                BeautyLog.logDebug("EffectPack", "get Url not match return default, name=" + policyName)
                return ""
            }
        }

    /**
     * Example: an effect with useType 1 and no query yet has a null resource, so url is "" and
     * this returns true. Evaluating it also runs the url and md5 write-backs.
     */
    val isQueryNeeded: Boolean
        get() {
            BeautyLog.logDebug(
                "EffectPack",
                "hasQueryUseEncryptEffect source=" + source + ", url='" + url + "', md5='" + md5 + "'"
            )
            return TextUtils.isEmpty(url) || TextUtils.isEmpty(md5)
        }


    /**
     * Building this string calls the url and md5 getters, so logging a pack writes those values
     * back into the effect.
     */
    override fun toString(): String {
        return "EffectPack(useType=${effect.useType}, url='$url', source=$source, namePolicy=$namePolicy, name='$policyName', md5='$md5', effectId='$effectId', effectName='${effect.name}')"
    }

    /**
     * Builds a JSON body and encrypts it with EncryptionCore, then sends it through IBeautyOvoApi.
     * The coroutine suspends until the continuation wrapped in ContinuationCallback is resumed. On
     * success the response is kept in resource for the getters.
     */
    suspend fun queryUseEncryptResource(): ApiResult<Any> {
        BeautyLog.logDebug("EffectPack", "queryUseEncryptResourceReq name=$policyName, effectId=$effectId")
        val queryResourceResult = suspendCancellableCoroutine<ApiResult<Any>> {
            val callback = ContinuationCallback(it)
            val baseReq: MutableMap<String, Any> = HashMap()
            // A missing config sends an empty hdid, version "1.0.0" and an empty hostname rather
            // than failing.
            baseReq["hdid"] = EncryptionCore.liveBeautyConfig?.hdid.orEmpty()
            baseReq["os"] = 2
            baseReq["version"] = EncryptionCore.liveBeautyConfig?.clientVersion ?: "1.0.0"
            // The reqid is the current time in milliseconds, so two requests issued in the same
            // millisecond share a reqid.
            baseReq["reqid"] = System.currentTimeMillis()

            val body = HashMap<String, Any>()
            body["baseReq"] = baseReq
            body["hostname"] = EncryptionCore.liveBeautyConfig?.hostName ?: ""
            body["resid"] = effectId

            val jsonStr = Gson().toJson(body)
            val encryptData = EncryptionCore.encryptData(jsonStr)
            LogUtil.appendAndLog(
                StringBuilder("queryUseEncryptResourceReq resid = ").append(effectId).append(",  body = ").append(body)
                    .append(", encryData = "),
                encryptData,
                "EncryptionCore"
            )
            // A null or empty encryption result resumes at once with a Failure, and no request is
            // sent.
            if (encryptData.isNullOrEmpty()) {
                BeautyLog.logError("EncryptionCore", "queryUseEncryptResourceReq: encryptData is null")
                callback.continuation?.resume(ApiResult.Failure(errorMessage = "encryptData is null"))
            } else {
                val req = Lpfm2Ovo.UseEncryptResourceReq().apply {
                    data = encryptData
                }
                val beautyOvoApi = AxisCenter.serviceLookup.getService(IBeautyOvoApi::class.java)
                // The request and the callback that holds the continuation are handed over
                // together inside UseEncryptResourceCallback.
                beautyOvoApi?.queryUseEncryptResourceReq(req, UseEncryptResourceCallback(req, callback))
            }
        }

        // The failure message is dropped here; callers only get a bare Failure.
        when (queryResourceResult) {
            is ApiResult.Failure -> {
                BeautyLog.logDebug("EffectPack", "queryUseEncryptResourceReq failed, name=$policyName")
                return ApiResult.Failure()
            }
            is ApiResult.Success -> {
                // A success that carries a null value is still treated as a failure, and resource
                // is left unchanged.
                val resp = queryResourceResult.value as UseEncryResourceResp?
                if (resp == null) {
                    BeautyLog.logDebug("EffectPack", "queryUseEncryptResourceReq failed resp is null, name=$policyName")
                    return ApiResult.Failure()
                } else {
                    // Storing the response is what makes the key, url and md5 getters return real
                    // values for non-zero useType effects.
                    resource = resp
                    BeautyLog.logDebug("EffectPack", "queryUseEncryptResourceReq success, name=$policyName")
                    return ApiResult.Success(true)
                }
            }
        }
        return ApiResult.Success(true)
    }
}
