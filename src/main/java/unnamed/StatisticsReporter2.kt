/*
 * Sends a count event to the statistics SDK with the logged-in uid, or 0 when no login service
 * exists. The attributes are copied into a Property, and null attributes send an empty one.
 */
package unnamed

import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property

object StatisticsReporter2 {

    @JvmStatic
    fun reportEvent(eventCode: String, attributes: Map<String, String>?) {
        var userID = 0L
        val loginService = LoginServiceProvider.getLoginService()
        if (loginService != null) {
            userID = loginService.getUid()
        }

        val property = Property()
        if (attributes != null) {
            for (entry in attributes.entries) {
                property.putString(entry.key, entry.value)
            }
        }
        HiidoSDK.instance().reportTimesEvent(userID, eventCode, "n2212", property)
    }
}
