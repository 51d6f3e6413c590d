/*
 * Holds the GSLB HttpDnsService that GslbUpdateHelper creates to pre-resolve the update host.
 */
package unnamed

import com.yy.gslbsdk.HttpDnsService

object GslbManager {
    /** The service made by the last buildUpdateConfig; each call replaces it. */
    lateinit var httpDnsService: HttpDnsService

    @JvmStatic
    fun getInstance(): GslbManager = this
}
