/*
 * Parses strings leniently, logging each failure and returning zero instead of throwing.
 */
package unnamed

fun toSafeFloat(string: String): Float {
    return try {
        string.toFloat()
    } catch (e: Exception) {
        BeautyLog.logError(TAG, "[toSafeFloat] string:$string, e:$e")
        0f
    }
}
fun toSafeInt(string: String): Int {
    return try {
        string.toInt()
    } catch (e: Exception){
        BeautyLog.logError(TAG, "[toSafeInt] error1 try again string:$string, e:$e")
        try {
            // The second attempt goes through Double and truncates toward zero: "3.7" gives 3 and
            // "1e3" gives 1000.
            string.toDouble().toInt()
        } catch (ex: Exception) {
            BeautyLog.logError(TAG, "[toSafeInt] error2 string:$string, e:$ex")
            0
        }
    }

}
private const val TAG = "GreenMattingParamUtils"
