/*
 * Obtains a push token from the Huawei HMS SDK and passes it to the token state checker, the token
 * dispatcher and any registered app callback. register switches off automatic initialization, then
 * registerHmsDirect reads the app id from the AGConnect config, fetches the token, hands it to
 * dispatch and finally asks HMS to turn on push. Each step has its own try block, so a failed
 * token fetch still lets turnOnPush run. One lazily created instance is reached through
 * getInstance.
 */
package com.yy.pushsvc;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.push.HmsMessaging;
import com.yy.pushsvc.dispatch.PushTokenDispatcher;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.report.PushTokenStateCheck;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

class RegisterHms {

	private static final String TAG = "RegisterHms";

	private static RegisterHms instance = null;

	/**
	 * The outer null test skips the lock once the instance exists; the inner test stops two
	 * threads that both saw null from each building one.
	 */
	public static RegisterHms getInstance() {
		if (instance == null) {
			synchronized (RegisterHms.class) {
				if (instance == null) {
					instance = new RegisterHms();
				}
			}
		}

		return instance;
	}

	private RegisterHms() {

	}

	/**
	 * 获取华为push的token，并上报给sdk
	 */
	private void registerHmsDirect(Context context) {
		try {
			String appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
			// getToken returns the token directly rather than through a callback, so dispatch runs
			// on the thread that called register.
			String token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
			PushLog.log(TAG, " registerThirdPartyPush huawei, appId=" + appId + ", token=" + token);
			dispatch(context, token);

		} catch (Throwable e) {
			PushLog.log(TAG, "registerThirdPartyPush huawei failed! ", e);
		}
		// This runs even when the token step threw. Its result arrives only in the listener and is
		// only logged.
		try {
			HmsMessaging.getInstance(context).turnOnPush().addOnCompleteListener(new OnCompleteListener<Void>() {
				@Override
				public void onComplete(Task<Void> task) {
					if (task.isSuccessful()) {
						Log.i(TAG, "turnOnPush Complete");
					} else {
						Log.e(TAG, "turnOnPush failed: ret=" + task.getException().getMessage());
					}
				}
			});
		} catch (Throwable e) {
			PushLog.log(TAG, "turnOnPush huawei failed! ", e);
		}
	}

	private void dispatch(Context ctx, String token){
		try {
			// A null or empty token records a failed state and is never dispatched.
			if (!TextUtils.isEmpty(token)) {
				PushTokenStateCheck.getInstance().addRegisterTokenState("HUAWEI",
						true,
						"200",
						"getToken:" + token,
						"400");
				PushTokenDispatcher.getInstance().dispatcherToken(ctx, "HUAWEI", token);
				// The app callback gets the token with a channel prefix; for example, token abc
				// becomes huawei:abc.
				String tokenInfo = "huawei:" + token;

				if(YYPushCallBackManager.getInstance().getPushTokenCallBack() != null){
					YYPushCallBackManager.getInstance().getPushTokenCallBack().onSuccess(tokenInfo);

					PushReporter.getInstance().newReportSucEvtToHiido(0, "HuaweiCallbackEvt", null);

					PushLog.log(TAG, " dispatch newToken, " + tokenInfo);
				}else{
					// The token was already dispatched above; only the callback report is marked
					// failed.
					PushReporter.getInstance().newReportFailEvtToHiido(0, "HuaweiCallbackEvt",  "", "", "");
					PushLog.log(TAG, " dispatch callback is null");
				}
			} else {
				PushTokenStateCheck.getInstance().addRegisterTokenState("HUAWEI", false,
						"401", "getToken is null", "410");
				PushLog.log(TAG, " dispatch huawei token is null");
			}

		} catch (Exception e) {
			// An exception from the state check, the dispatcher or the app callback ends up here
			// and is recorded as a failed state with the exception message.
			PushTokenStateCheck.getInstance().addRegisterTokenState("HUAWEI", false,
					"402", e.getMessage(), "410");
			PushLog.log(TAG, " dispatch error: " + StringUtil.exception2String(e));
		}
	}

	public void register(Context context) {
		// Automatic initialization is switched off so the token comes only from the explicit fetch
		// that follows.
		HmsMessaging.getInstance(context).setAutoInitEnabled(false);
		registerHmsDirect(context);
	}

}
