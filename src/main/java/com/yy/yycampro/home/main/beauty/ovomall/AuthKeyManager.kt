/*
 * Keeps one auth key in memory and uses it to decrypt and encrypt payload strings through Encrypt.
 * parseResponse is the only code here that sets the key, so it must succeed first. Until then,
 * decryptData and encryptData log the missing key and return an empty string. The key stays in the
 * object for the life of the process.
 */
package com.yy.yycampro.home.main.beauty.ovomall

import android.text.TextUtils
import com.yy.yfile.utils.Encrypt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import unnamed.BeautyLog
import unnamed.LogUtils
import unnamed.ServerUrls2

object AuthKeyManager {
	private var authKey: String? = null
	/**
	 * Read once, when the object is first initialized.
	 */
	val publicKey: String = ServerUrls2.UrlConfigHolder.getInstance().getPublicKey()
	suspend fun getUserInterfaceAuthKey() {
		return withContext(Dispatchers.IO) {
		}
	}
	/**
	 * Returns true only for code 0 with a data object that holds a non-empty authKey. A code-0
	 * response overwrites the stored key even when the new value is missing or empty. A non-zero
	 * code or a parse error leaves the previous key in place.
	 */
	fun parseResponse(response: String): Boolean {
		return try {
			val obj = JSONObject(response)
			val code = obj.optInt("code", -1)
			val message = obj.optString("message", "")
			val timestamp = obj.optLong("timestamp", 0L)
			BeautyLog.logInfo("AuthKeyManager", "parseResponse: code=$code, message=$message, timestamp=$timestamp")
			if (code == 0) {
				val data = obj.optJSONObject("data")
				if (data != null) {
					authKey = data.optString("authKey", null)
					if (authKey.isNullOrEmpty()) {
						BeautyLog.logError("AuthKeyManager", "parseResponse: authKey is null or empty")
						false
					} else {
						BeautyLog.logInfo("AuthKeyManager", "parseResponse: authKey=***")
						true
					}
				} else {
					BeautyLog.logError("AuthKeyManager", "parseResponse: data object is null")
					false
				}
			} else {
				val errorMsg = "request failed with code=$code, message=$message"
				BeautyLog.logError("AuthKeyManager", "parseResponse: $errorMsg")
				false
			}
		} catch (e: Exception) {
			BeautyLog.logErrorWithThrowable("AuthKeyManager", "parseResponse: failed to parse response", e)
			false
		}
	}
	/**
	 * Has three results: an empty string when no key is held, the plain text when Encrypt reports
	 * success, and null on failure, with the error type logged.
	 */
	fun decryptData(data: String): String? {
		if (authKey.isNullOrEmpty()) {
			BeautyLog.logInfo("AuthKeyManager", "decryptData but authKey == null")
			return ""
		}
		BeautyLog.logInfo("AuthKeyManager", "decryptData authKey = ***, data = $data")
		val result = Encrypt.getInstance().decryptWithKey(authKey, data)
		val decryData = result.text
		if (result.success) {
			BeautyLog.logInfo("AuthKeyManager", "decryptData success, length = ${decryData?.length}")
			return decryData
		}
		BeautyLog.logInfo("AuthKeyManager", "decryptData failed = ${result.errorType}")
		return null
	}
	/**
	 * Has no failure value: the result from Encrypt is returned as it is, and only a missing key
	 * gives an empty string.
	 */
	fun encryptData(data: String): String {
		if (authKey.isNullOrEmpty()) {
			BeautyLog.logInfo("AuthKeyManager", "encryptData but authKey == null")
			return ""
		}
		BeautyLog.logInfo("AuthKeyManager", "encryptData data = ***, authKey = ***")
		val decryData = Encrypt.getInstance().encrypt(authKey, data)
		LogUtils.logPair("encryptData encryData = ", decryData, "AuthKeyManager")
		return decryData
	}
}
