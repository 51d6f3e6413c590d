/*
 * Shows a five-second screen-recording countdown in the floating window and then stops the
 * recording and returns the app to the front.
 */
package unnamed

import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import com.yy.yycampro.baselib.api.home.screenrecord.IScreenRecordService
import com.yy.yycampro.home.main.screenrecord.FloatWindowManager
import com.yy.yycampro.baselib.R

class ScreenRecordCountdown(
  private val host: FloatWindowManager
) : CountDownTimer(5000, 1000) {
  override fun onTick(millisUntilFinished: Long) {
    // millisUntilFinished / 1000 rounds down, so one is added: 4999 ms shows 5 and 300 ms shows 1,
    // and the result is clamped to 1..5.
    val remainingSeconds = (millisUntilFinished / 1000L)
      .toInt().plus(1).coerceIn(1.toInt(), 5.toInt())
    val countdownText = host.context.getString(R.string.screen_record_count_down)
      .replace("{second}", remainingSeconds.toString())
    host.timerText?.text = countdownText
  }
  /**
   * Hides the countdown controls, stops the running capture if the service provides one, and then
   * relaunches the app.
   */
  override fun onFinish() {
    host.timerText?.visibility = View.INVISIBLE
    host.micButton?.visibility = View.INVISIBLE
    StatisticsReporter2.reportEvent("60142367", null)
    AxisCenter.ServiceLookup.getService(IScreenRecordService::class.java)
      ?.currentScreenCaptureRun()
      ?.stopAsync()
    val launchIntent: Intent? = host.context.packageManager
      .getLaunchIntentForPackage(host.context.packageName)
    // NEW_TASK is required to start an activity from a non-activity context, and REORDER_TO_FRONT
    // brings an existing instance forward instead of creating a new one.
    launchIntent?.addFlags(
      android.content.Intent.FLAG_ACTIVITY_NEW_TASK or
      android.content.Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
    )?.let { host.context.startActivity(it) }
  }
}
