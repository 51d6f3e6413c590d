/*
 * Wraps the shared Encrypt instance to turn strings and byte arrays into ciphertext and back, and
 * unpacks encrypted effect files through YFile. Every encrypt and decrypt helper logs its outcome
 * and returns null on failure instead of throwing. encryptData builds its own header and runs AES
 * itself, using the key and IV that Encrypt holds. unpack needs liveBeautyConfig to be set first.
 * It initialises YFile on its first successful call and then runs the blocking unpack under a time
 * limit.
 */
package tv.athena.live.beauty.core.encryption

import android.util.Base64
import com.yy.yfile.KLogImpl
import com.yy.yfile.YFileImpl
import com.yy.yfile.utils.Encrypt
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import javax.crypto.Cipher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import unnamed.BeautyLog
import unnamed.EffectPaths

object EncryptionCore {
    private const val TAG = "EncryptionCore"
    /**
     * Must be set before unpack is called; while it is null, unpack logs an error and returns
     * without touching YFile.
     */
    var liveBeautyConfig: ILiveBeautyConfig? = null
    private var cachedKey: String? = null
    /**
     * Set after the first YFileImpl.init and never reset, so every later unpack call skips
     * initialisation.
     */
    private var yfileInited = false
    private var userInterfaceAuthKeyUrl = "https://auth-test.example/verify/getUserInterfaceAuthKey"

    @JvmStatic
    fun decryptData(data: String): String? {
        BeautyLog.logInfo(TAG, "decryptData data = $data")
        // decrypt uses the key already held by the Encrypt instance, while decryptData2 passes the
        // caller's key; a failure is reported through result.success and errorType, not by an
        // exception.
        val result = Encrypt.getInstance().decrypt(data)
        return if (result.success) {
            BeautyLog.logInfo(TAG, "decryptData success")
            result.text
        } else {
            BeautyLog.logInfo(TAG, "decryptData failed = ${result.errorType}")
            null
        }
    }

    @JvmStatic
    fun decryptData2(key: String, data: String): String? {
        BeautyLog.logInfo(TAG, "decryptData2 data = $data")
        val result = Encrypt.getInstance().decryptWithKey(key, data)
        return if (result.success) {
            BeautyLog.logInfo(TAG, "decryptData2 success = ${result.text}")
            result.text
        } else {
            BeautyLog.logInfo(TAG, "decryptData2 failed = ${result.errorType}")
            null
        }
    }

    @JvmStatic
    fun encryptData(data: String): String? {
        BeautyLog.logInfo(TAG, "encryptData data = $data")
        val encrypt = Encrypt.getInstance()
        // Four ints are written into the head, followed by the UTF-8 bytes; the whole is AES encrypted and Base64 encoded
        val encryData = try {
            val bytes = data.toByteArray(StandardCharsets.UTF_8)
            // ByteBuffer.allocate zero-fills the buffer, so any header bytes after the four ints
            // stay 0. If headerLength is under 16, putInt throws, and the catch below turns that
            // into null.
            val headBuffer = ByteBuffer.allocate(Encrypt.headerLength)
            headBuffer.putInt(Encrypt.version)
            headBuffer.putInt(Encrypt.hashString(data))
            // The length stored is the UTF-8 byte count, not the character count: "é" is one
            // character but stores 2.
            headBuffer.putInt(bytes.size)
            headBuffer.putInt(0)
            val head = headBuffer.array()
            // The header comes first and the text follows it. With a 16-byte header, "abc" gives
            // 19 plain bytes, which PKCS5 padding rounds up to 32 bytes of ciphertext.
            val plain = ByteArray(head.size + bytes.size)
            System.arraycopy(head, 0, plain, 0, head.size)
            System.arraycopy(bytes, 0, plain, head.size, bytes.size)
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, encrypt.key, encrypt.iv)
            // NO_WRAP keeps the Base64 output on one line with no newline characters.
            Base64.encodeToString(cipher.doFinal(plain), Base64.NO_WRAP)
        } catch (e: Throwable) {
            KLogImpl.LogE("Encrypt", "YYPEncrypt4Head fail-" + e.message)
            null
        }
        BeautyLog.logInfo(TAG, "encryptData encryData = $encryData")
        return encryData
    }

    @JvmStatic
    fun encryptData2(key: String, data: String): String? {
        return try {
            BeautyLog.logInfo(TAG, "encryptData2 data = $data")
            // Any exception thrown by encrypt is logged with its stack trace and becomes a null
            // result.
            val encryData = Encrypt.getInstance().encrypt(key, data)
            BeautyLog.logInfo(TAG, "encryptData2 encryData = $encryData")
            encryData
        } catch (e: Throwable) {
            BeautyLog.logErrorWithThrowable(TAG, "encryptData2 error:", e)
            null
        }
    }

    @JvmStatic
    fun encryptData3(key: String, data: ByteArray): ByteArray? {
        return try {
            BeautyLog.logInfo(TAG, "encryptData3 data = ${data.size}")
            // Only the input and output sizes are logged for byte data, never the content.
            val byteArray = Encrypt.getInstance().encryptBytes(key, data)
            BeautyLog.logInfo(TAG, "encryptData3 encrytData = ${byteArray.size} isByteFile = true")
            byteArray
        } catch (e: Throwable) {
            BeautyLog.logErrorWithThrowable(TAG, "encryptData3 error:", e)
            null
        }
    }

    /**
     * Initializes YFile once, then runs the unpack of the given files with a timeout.
     */
    suspend fun unpack(fileRoot: String, eventIndexPath: String, encryptKey: String, encryKey2: String) {
        // Copying the mutable property into a local allows the smart cast to non-null for the rest
        // of the method.
        val lsliveBeautyConfig = liveBeautyConfig
        if (lsliveBeautyConfig == null) {
            BeautyLog.logError(TAG, "unpack: liveBeautyConfig is null")
            return
        }

        if (!yfileInited) {
            // YFile is rooted at the encrypted-effect directory from EffectPaths.
            YFileImpl.init(lsliveBeautyConfig.context, EffectPaths.getEncryptedEffectRoot(), "Beauty_EncryptionCore")
            yfileInited = true
            BeautyLog.logInfo(TAG, "initYFile finish")
        }
        BeautyLog.logInfo(
            TAG,
            "unpack path = $fileRoot, filePath = " +
                    "$eventIndexPath")

        try {
            // runInterruptible runs the blocking unpack on the caller's dispatcher and interrupts
            // that thread when the 50000 ms timeout cancels it. The timeout exception is caught,
            // so unpack then returns normally; any other exception propagates to the caller.
            withTimeout(50000) {
                runInterruptible {
                    unpackBlock(fileRoot, eventIndexPath, encryptKey, encryKey2)
                }
            }
        } catch (e: TimeoutCancellationException) {
            BeautyLog.logError(TAG, "unpack timeout after ${30000}ms")
        }
    }

    /** Lets YFile unpack the encrypted file at [eventIndexPath] into [fileRoot] with the two keys. */
    private fun unpackBlock(fileRoot: String, eventIndexPath: String, encryptKey: String, encryKey2: String) {
        YFileImpl.unpack(fileRoot, eventIndexPath, encryptKey, encryKey2)
    }
}
