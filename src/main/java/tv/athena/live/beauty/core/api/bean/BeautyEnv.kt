/*
 * Supplies the base addresses for fetching beauty resources and checking effect expiry, with one
 * implementation per environment. Callers read each address through its getter and must handle
 * null: the test environment returns null for all three addresses, and production always returns
 * null for the publess address.
 */
package tv.athena.live.beauty.core.api.bean

/**
 * @param ovoBaseUrl 从ovo平台获取资源信息地址
 * @param verificationUrl 特效过期校验地址
 * @param publessBaseUrl 从publess平台获取素材
 */
sealed interface BeautyEnv {
    fun getOvoBaseUrl(): String?
    fun getVerificationUrl(): String?
    fun getPublessBaseUrl(): String?

    /**
     * 生产环境地址
     */
    class ProductEnv(private val ovoUrl: String?, private val verificationUrl: String?) : BeautyEnv {
        override fun getOvoBaseUrl(): String? {
            return ovoUrl
        }
        override fun getVerificationUrl(): String? {
            return verificationUrl
        }
        override fun getPublessBaseUrl(): String? {
            return null
        }

        // The publess address is read through its getter here, so this text always shows null for
        // it.
        override fun toString(): String {
            return "PRODUCT(ovoBaseUrl=$ovoUrl, publessBaseUrl=${getPublessBaseUrl()}, verificationUrl= $verificationUrl)"
        }
    }

    /**
     * 测试环境地址
     */
    class TestEnv : BeautyEnv {
        override fun getOvoBaseUrl(): String? {
            return null
        }
        override fun getPublessBaseUrl(): String? {
            return null
        }
        override fun getVerificationUrl(): String? {
            return null
        }

        override fun toString(): String {
            return "TEST(ovoBaseUrl=${getOvoBaseUrl()}, publessBaseUrl=${getPublessBaseUrl()}, verificationUrl=${getVerificationUrl()})"
        }
    }
}
