/*
 * Initializes the Vivo push client and polls for its registration id on a dedicated HandlerThread,
 * retrying every 10 seconds. register accepts the privacy statement, initializes the client and
 * posts registerRunnable, which initializes again and reads getRegId on each run. A non-empty id
 * goes to registerSuccess, which stops the thread and sends the id to the state checker, the
 * dispatcher and the app callback. Empty ids and exceptions share one tryCount and give up with a
 * failure report after ten attempts.
 */
package com.yy.pushsvc;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;
import com.yy.pushsvc.dispatch.PushTokenDispatcher;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.report.PushTokenStateCheck;
import com.yy.pushsvc.util.PushLog;

import java.util.concurrent.atomic.AtomicInteger;

class RegisterVivo {
	private static final String TAG = "RegisterVivo";

	private static RegisterVivo instance = null;

	public static RegisterVivo getInstance() {
		if (instance == null) {
			synchronized (RegisterVivo.class) {
				if (instance == null) {
					instance = new RegisterVivo();
				}
			}
		}
		return instance;
	}

	/**
	 * handler, handlerThread and registerRunnable are created lazily in register and reused by
	 * later calls.
	 */
	private Handler handler = null;
	private HandlerThread handlerThread = null;
	private Runnable registerRunnable = null;
	/**
	 * This counts failed attempts from both empty ids and exceptions. Nothing resets it, so a
	 * later register call starts from the earlier count.
	 */
	private AtomicInteger tryCount = new AtomicInteger(0);

	private RegisterVivo() {

	}

	private void registerFailed(final Context ctx, final String cause) {
		PushReporter.getInstance().newReportFailEvtToHiido(0, "VivoCallbackEvt", "", cause, "");
	}

	private void registerSuccess(final Context ctx, final String token) {
		if (ctx != null && token != null) {
			// quitSafely lets messages that are already due finish but drops delayed ones, so a
			// pending retry is cancelled; the next register call sees a dead thread and builds a
			// new one.
			handlerThread.quitSafely();

			PushTokenStateCheck.getInstance().addRegisterTokenState("vivo",
					true, null, null, "700");

			PushTokenDispatcher.getInstance().dispatcherToken(ctx, "vivo", token);

			YYPushToken.IYYPushTokenCallback callback = YYPushCallBackManager.getInstance().getPushTokenCallBack();

			String tokenInfo = "vivo:" + token;
			if(callback != null){
				callback.onSuccess(tokenInfo);
				PushReporter.getInstance().newReportSucEvtToHiido(0, "VivoCallbackEvt", null);
				PushLog.log(TAG,
						"IYYPushTokenCallback.onSuccess, token = " + tokenInfo);
			}else {
				PushReporter.getInstance().newReportFailEvtToHiido(0, "VivoCallbackEvt", "", "no callback", "");
				PushLog.log(TAG,
						"IYYPushTokenCallback is null");
			}
		} else {
			PushLog.log(TAG, "registerSuccess, ctx=" + ctx + ",token=" + token);
		}
	}

	public void register(final Context context) throws VivoPushException {
		// A thread that quit after success is no longer alive, so a new thread and handler replace
		// it.
		if (handlerThread == null || !handlerThread.isAlive()) {
			handlerThread = new HandlerThread("registerVivo");
			handlerThread.start();
			handler = new Handler(handlerThread.getLooper());
		}
		// The runnable is built only once and keeps the first call's context; later register calls
		// reuse it with that context.
		if (registerRunnable == null) {
			registerRunnable = new Runnable() {
				@Override
				public void run() {
					try {
						PushLog.log(TAG, "register init()");
						PushClient.getInstance(context).initialize();

						String regId = PushClient.getInstance(context).getRegId();
						if (TextUtils.isEmpty(regId)) {
							// Worked count: the first empty id makes tryCount 1 and schedules a
							// retry. The tenth failure makes it 10, which fails the check and
							// reports failure, so there are at most ten runs.
							tryCount.addAndGet(1);
							if (tryCount.get() < 10) {
								PushLog.log(TAG, "register regId is null, will retry after 10 s");
								// Posting this to the same handler runs the runnable again on the
								// registerVivo thread after 10000 ms.
								handler.postDelayed(this, DateUtils.SECOND_IN_MILLIS * 10);
							} else {
								PushLog.log(TAG, "reTry guava 10 times failed");
								handlerThread.quitSafely();
								registerFailed(context, "getRegId 10 times failed");
							}
						} else {
							registerSuccess(context, regId);
						}

					} catch (Throwable e) {
						tryCount.addAndGet(1);
						if (tryCount.get() < 10) {
							PushLog.log(TAG, "register excption, retry 10s later.", e);
							handler.postDelayed(this, DateUtils.SECOND_IN_MILLIS * 10);
						} else {
							String cause = "reTry guava 10 times failed with exception:" + e.getMessage();
							PushLog.log(TAG, cause);
							handlerThread.quitSafely();
							registerFailed(context, cause);
						}
					}
				}
			};
		}
		// 同意vivo隐私声明后初始化
		com.vivo.push.PushConfig.Builder builder = new com.vivo.push.PushConfig.Builder();
		builder.agreePrivacyStatement(true);
		// This initialize, with the privacy flag set, runs before the runnable is posted; each
		// attempt in the runnable then calls the no-argument initialize.
		PushClient.getInstance(context).initialize(builder.build());
		handler.post(registerRunnable);
	}

}
