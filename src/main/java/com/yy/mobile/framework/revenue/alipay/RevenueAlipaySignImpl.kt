/*
 * Starts an Alipay deduction-agreement signing flow by driving the Alipay SDK's OpenAuthTask
 * directly. requestSign puts the sign parameters in a map and rejects a task that is already
 * running or a start within 3 seconds of the last one. It then checks that a suitable wallet app
 * is installed, builds an alipays platformapi URI carrying an encoded payload and starts the
 * wallet. Errors are posted through the task to AlipayAuthCallback as result codes.
 * handleSignResult is the static entry that formats the code, message and bundle for the log and
 * calls onComplete.
 */
package com.yy.mobile.framework.revenue.alipay

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import androidx.annotation.Keep
import com.alipay.sdk.app.OpenAuthTask
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject
import unnamed.AlipayAuthCallback
import unnamed.AuthEnvironment
import unnamed.AuthRequest
import unnamed.AuthStatistics
import unnamed.OpenAuthSettings
import unnamed.SignCallback
import unnamed.SignInfo
import unnamed.SignService
import unnamed.TokenGenerator
import unnamed.Logger4

@Keep
class RevenueAlipaySignImpl() : SignService {

    private var TAG = "RevenueAlipaySignImpl"

    /**
     * Always reports support, even for a null activity.
     */
    override fun isSupported(act: Activity?): Boolean {
        return true
    }

    /**
     * The successful wallet launch returns without flushing statistics. The empty-payload path
     * flushes and then returns, and every other path reaches the flush at the end.
     */
    override fun requestSign(activity: Activity, info: SignInfo, callback: SignCallback?) {
        val authInfoMap = HashMap<String, String>()
        authInfoMap.put("sign_params", info.signParams)
        WeakReference<Activity>(activity)
        val openAuthTask = OpenAuthTask(activity)
        val bizType = OpenAuthTask.BizType.Deduct
        val alipayAuthCallback = AlipayAuthCallback(this, callback)
        val taskActivity = openAuthTask.b_4
        // The request keeps the auth map in toString form and a biz tag such as oa-Deduct for
        // statistics.
        val request = AuthRequest(taskActivity, authInfoMap.toString(), "oa-$bizType")
        openAuthTask.c = alipayAuthCallback
        // A task instance runs only once; a second call while the flag is set reports 4000 instead
        // of starting again.
        if (openAuthTask.a) {
            openAuthTask.d.post(openAuthTask.c(4000, "该 OpenAuthTask 已在执行"))
        } else {
            openAuthTask.a = true
            val elapsedRealtime = SystemClock.elapsedRealtime()
            // The last start time is static and shared by all tasks, so starts 3000 ms or less
            // apart are rejected with 5000. For example, a start at 10000 after one at 8000
            // differs by 2000 and is rejected, and the stored time stays 8000.
            if (elapsedRealtime - OpenAuthTask.f <= 3000L) {
                openAuthTask.d.post(openAuthTask.c(5000, "3s 内重复支付"))
            } else {
                OpenAuthTask.f = elapsedRealtime
                AuthEnvironment.setup("")
                val token = TokenGenerator.randomString(32)
                // This copy leaves authInfoMap unchanged while the mqp fields are added.
                val params = HashMap<String, String>(authInfoMap)
                params.put("mqpPkgName", openAuthTask.b_4.packageName)
                params.put("mqpScene", "sdk")
                val settingsEntries = OpenAuthSettings.getInstance().entries
                val walletPackages = AuthEnvironment.walletPackages
                val resolveResult = TokenGenerator.resolveWallet(request, openAuthTask.b_4, walletPackages)
                // Only a resolved wallet with a valid signature, that is available and has a
                // version code of at least 122 goes on; every other case reports 4001.
                if (resolveResult != null && !resolveResult.hasInvalidSignature(request)
                    && !resolveResult.isUnavailable() && resolveResult.packageInfo.versionCode >= 122
                ) {
                    // Leaving this block early reports a business-parameter error
                    run paramsBlock@{
                        // Location params are optional: if building them fails, the error is
                        // recorded and the flow continues without mqpLoc, unless recording the
                        // error also throws.
                        try {
                            val locParams = AuthRequest.buildLocationParams(request)
                            locParams.put("ts_scheme", SystemClock.elapsedRealtime().toString())
                            params.put("mqpLoc", JSONObject(locParams).toString())
                        } catch (e1: Throwable) {
                            try {
                                AuthStatistics.recordError(request, "biz", "OpenAuthLocEx", e1)
                            } catch (e2: Throwable) {
                                return@paramsBlock
                            }
                        }
                        val authParams = try {
                            // If the auth params cannot be built there is nothing to send, so
                            // control leaves the block and reports the business-parameter error.
                            OpenAuthTask.b(bizType, params)
                        } catch (e1: Throwable) {
                            return@paramsBlock
                        }
                        // The callback is stored under the random token before the wallet starts,
                        // so a later reply carrying that token can be matched to it.
                        OpenAuthTask.e.put(token, openAuthTask.c)
                        var payload: String?
                        try {
                            // A JSON failure while building the payload is recorded and then
                            // handled like an empty payload.
                            payload = openAuthTask.a(elapsedRealtime, token, bizType, authParams)
                        } catch (e1: JSONException) {
                            AuthStatistics.recordError(request, "biz", "JSONEx", e1)
                            payload = null
                        }
                        if (TextUtils.isEmpty(payload)) {
                            openAuthTask.d.post(openAuthTask.c(4000, "参数错误"))
                            AuthStatistics.flush(request, taskActivity, "", request.requestId)
                            return
                        }
                        // The payload travels as a query parameter of an alipays URI, and
                        // setPackage below aims the intent only at the resolved wallet package.
                        val uri = Uri.Builder().scheme("alipays").authority("platformapi").path("startapp")
                            .appendQueryParameter("appId", "20001129").appendQueryParameter("payload", payload)
                            .build()
                        val intent = Intent("android.intent.action.VIEW", uri)
                        intent.addFlags(268435456)
                        intent.setPackage(resolveResult.packageInfo.packageName)
                        try {
                            AuthStatistics.recordEvent(request, "biz", "PgOpenStarting", "" + elapsedRealtime)
                            // The request is stored under the same token as the callback, so the
                            // two can be paired later.
                            val registryContexts = AuthRequest.Registry.contexts
                            if (!TextUtils.isEmpty(token)) {
                                AuthRequest.Registry.requests.put(token, request)
                            }
                            openAuthTask.b_4.startActivity(intent)
                        } catch (e1: Throwable) {
                            AuthStatistics.recordError(request, "biz", "StartWalletEx", e1)
                        }
                        return
                    }
                    openAuthTask.d.post(openAuthTask.c(4000, "业务参数错误"))
                } else {
                    openAuthTask.d.post(openAuthTask.c(4001, "支付宝未安装或签名错误"))
                }
            }
        }
        AuthStatistics.flush(request, taskActivity, "", request.requestId)
    }

    /**
     * Produces one key=>value line per entry for the log. It returns "null" for a missing bundle
     * and an empty string for an empty one.
     */
    private fun bundleToString(bundle: Bundle?): String {
        if (bundle == null) {
            return "null"
        }
        val builder = StringBuilder()
        for (key in bundle.keySet()) {
            builder.append(key).append("=>").append(bundle[key]).append("\n")
        }
        return builder.toString()
    }

    /**
     * Returns an empty string when either the bundle or the sign-response key is absent.
     */
    private fun getSignResponse(bundle: Bundle?): String {
        val string =
            bundle?.getString("alipay_user_agreement_page_sign_response") ?: ""
        return string
    }

    companion object {

        /**
         * Builds a multi-line log text from the code, the message and the bundle contents, calls
         * onComplete if a callback exists, and then logs. onComplete takes no arguments, so the
         * code and message reach only the log.
         */
        private fun requestSignResult(
            impl: RevenueAlipaySignImpl,
            k: SignCallback?,
            i: Int,
            s: String?,
            bundle: Bundle?
        ) {
            val bundleString: String = impl.bundleToString(bundle);
            val builder = StringBuilder();
            builder.append("结果码: ")
                .append(i)
                .append("\n结果信息: ")
                .append(s)
                .append("\n结果数据: ")
                .append(bundleString);

            impl.getSignResponse(bundle);

            k?.onComplete()

            val sb = builder.toString();
            Logger4.info(impl.TAG, "requestSign result:$sb")
        }

        @JvmStatic
        fun handleSignResult(
            impl: RevenueAlipaySignImpl,
            k: SignCallback?,
            i: Int,
            s: String?,
            bundle: Bundle?
        ) {
            requestSignResult(
                impl,
                k, i, s, bundle
            )
        }
    }

    /**
     * requestSign reads its parameters from SignInfo.signParams, not from this field.
     */
    private val sign_params =
        "alipay_sdk=alipay-sdk-java-dynamicVersionNo&app_id=YOUR_APP_ID&biz_content=%7B%22access_params%22%3A%7B%22channel%22%3A%22ALIPAYAPP%22%7D%2C%22personal_product_code%22%3A%22GENERAL_WITHHOLDING_P%22%2C%22external_agreement_no%22%3A%2220220829161211k7Ln%22%2C%22product_code%22%3A%22GENERAL_WITHHOLDING%22%2C%22sign_scene%22%3A%22INDUSTRY%7CGAME_CHARGE%22%7D&charset=UTF8&format=json&method=alipay.user.agreement.page.sign&notify_url=https%3A%2F%2Fpay-test.example%2Fch%2Fagreement%2Fntf%2Fzfb%2Fpaysign.do&prod_code=GENERAL_WITHHOLDING&return_url=https%3A%2F%2Fpay-test.example%2Fch%2Fagreement%2Frtn%2Fzfb%2Fpaysign.do&sign=YOUR_SIGNATURE&sign_type=RSA2&timestamp=2022-08-29+16%3A12%3A12&version=1.0"

}
