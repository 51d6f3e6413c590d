/*
 * Handles the market popup check response. A 200 reply whose JSON code is 0 saves the next check
 * time in prefs and posts a DeliverMessageTask with the message to the main thread. Failures,
 * other codes, empty bodies and parse errors all call onResult(null).
 */
package unnamed

import android.text.TextUtils
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

class MarketPopupCallback(val callback: UpdateCheckTask) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        Logger.i("DefaultNetworkService", "checkMarketPopup onFailure " + e.message)
        callback.onResult(null)
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body
        val code = response.code
        // The body is read once into a string, and that copy serves both the log and the parsing.
        val responseBody = body?.string()
        Logger.i(
            "DefaultNetworkService",
            "checkMarketPopup code:" + code + " response = " + responseBody
        )
        if (code == 200 && !TextUtils.isEmpty(responseBody)) {
            try {
                if (JSONObject(responseBody!!).getInt("code") == 0) {
                    val data = JSONObject(responseBody).getJSONObject("data")
                    // hours until the next check
                    val duration = data.getInt("duration")
                    // popup msg
                    val msg = data.getString("msg")
                    // calculate time
                    val nextPopTime = System.currentTimeMillis() + duration * 3600L * 1000
                    val acc = UpdatePreferences.getInstance()
                    acc.putString("NEXT_REQ_UPDATE_TIME", nextPopTime.toString())
                    SignUtils.postToMain(DeliverMessageTask(callback, msg))
                    // Returning here keeps the null result below from also reaching the listener.
                    return
                }
            } catch (e: Exception) {
                Logger.e("DefaultNetworkService", "checkMarketPopup ex:" + e.message)
            }
        }
        callback.onResult(null)
    }
}
