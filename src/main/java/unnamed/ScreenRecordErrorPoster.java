/*
 * Two-argument callback taking an Integer code and a Throwable. It hands them, together with the
 * fragment and its start and end times, to a ScreenRecordStartRunnable that runs on the main
 * thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.yy.yycampro.home.main.screenrecord.ScreenRecordSetupFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ScreenRecordErrorPoster implements Function2 {
    public final long endTime;
    public final ScreenRecordSetupFragment fragment;
    public final long startTime;

    public /* synthetic */ ScreenRecordErrorPoster(ScreenRecordSetupFragment fragment, long startTime, long endTime) {
        super();
        this.fragment = fragment;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        Integer code = (Integer) first;
        Throwable error = (Throwable) second;
        // The runnable is always posted to the main looper and never run inline, so even a call
        // from the main thread returns Unit before the runnable runs.
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable task = new ScreenRecordStartRunnable(this.fragment, this.startTime, this.endTime, error, code);
        handler.post(task);
        return Unit.INSTANCE;
    }
}
