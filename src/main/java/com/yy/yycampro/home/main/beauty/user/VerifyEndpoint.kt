/*
 * Builds HTTPS endpoint URLs from a host and a path, and holds the two fixed endpoints for
 * auth-key lookup and behavior reports.
 */
package com.yy.yycampro.home.main.beauty.user

import unnamed.CommonHelpers
import unnamed.EnvManager

class VerifyEndpoint(rawHost: String, rawPath: String) {
    val host: String = rawHost.removeSuffix("/")
    val path: String = if (!rawPath.startsWith("/")) "/$rawPath" else rawPath

    fun toUrl(): String {
        return CommonHelpers.concatThreeStrings("https://", host, path)
    }

    companion object {
        val authKeyApi: VerifyEndpoint
        val behaviorApi: VerifyEndpoint

        init {
            EnvManager.isTestEnv()
            authKeyApi = VerifyEndpoint("api.sample-host.example", "/verify/getUserInterfaceAuthKey")
            EnvManager.isTestEnv()
            behaviorApi = VerifyEndpoint("api.sample-host.example", "/ub/rp")
        }
    }
}
