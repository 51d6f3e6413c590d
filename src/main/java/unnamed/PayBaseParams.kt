/*
 * Pay request parameters, stored as nullable strings and turned into a key-value map.
 */
package unnamed

class PayBaseParams : BaseParams() {
    var dpstEtrnIdty: String? = null
    var appId: String? = null
    var uid: String? = null
    var userType: String? = null

    class Builder

    class Keys {
        companion object {
            const val DPST_ETRN_IDTY = "dpst_etrn_idty"
            const val APP_ID = "appid"
            const val UID = "uid"
            const val USER_TYPE = "user_type"
        }
    }

    /**
     * Builds a new map on each call. Null fields stay as null values and are not dropped, and the
     * SDK version and a fixed appkey are always added.
     */
    fun toParams(): Map<String, String?> {
        return mutableMapOf<String, String?>().apply {
            put(Keys.APP_ID, appId)
            put(Keys.DPST_ETRN_IDTY, dpstEtrnIdty)
            put(Keys.UID, uid)
            put("paysdkversion", PaySdkInfo.version)
            put("appkey", "event_public_android")
            put(Keys.USER_TYPE, userType)
        }
    }
}
