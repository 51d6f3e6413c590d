/*
 * Builds the two task endpoint URLs. A non-empty connectServiceHost always wins, even in test
 * mode. Without one, test mode uses a fixed test host. Otherwise the host comes from DomainUtils
 * for the app context taken from ContextHolder.
 */
package com.cyvonor.feedback.report

import android.text.TextUtils
import tv.athena.feedback.hide.logupload.DomainUtils
import unnamed.ContextHolder

object UrlProvider {


    fun getMyLogTaskUrl(isTestEnv: Boolean, connectServiceHost: String?): String {
        return if(TextUtils.isEmpty(connectServiceHost)){
            if (isTestEnv) {
                "https://feedback-test.example/task/getMyLogTasks"
            } else {
                String.format("https://%s/task/getMyLogTasks", DomainUtils.getValueByPackage(ContextHolder.getAppContext()))
            }
        }else{
            String.format("https://%s/task/getMyLogTasks", connectServiceHost)
        }
    }


    /**
     * Picks the host in the same order as getMyLogTaskUrl; only the endpoint path differs.
     */
    fun getSetMyLogTaskStatusUrl(isTestEnv: Boolean, connectServiceHost: String?): String {

        return if(TextUtils.isEmpty(connectServiceHost)){
            if (isTestEnv) {
                "https://feedback-test.example/task/setMyLogTaskStatus"
            } else {
                String.format("https://%s/task/setMyLogTaskStatus",DomainUtils.getValueByPackage(ContextHolder.getAppContext()) )
            }
        }else{
            String.format("https://%s/task/setMyLogTaskStatus",connectServiceHost )
        }
    }

}
