/*
 * Registers with the Heytap push SDK and turns its asynchronous callbacks into token dispatch or
 * failure records. register stores the context in mContext; registerOppoDirect then initializes
 * the SDK and registers it with the app key and secret from AppPackageUtil, passing mPushCallback.
 * The SDK later calls onRegister, and its response code picks the path: 0 sends the register id to
 * the state checker, the dispatcher and the app callback, and any other code records a failure.
 * onError also records a failure; the other callback methods only log.
 */
package com.yy.pushsvc;

import android.content.Context;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.yy.pushsvc.base.PushThreadPool;
import com.yy.pushsvc.dispatch.PushTokenDispatcher;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.report.PushTokenStateCheck;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;

import unnamed.LogFormatter;
import unnamed.LogUtils;
import unnamed.StringBuilderUtils;
import unnamed.TextUtils2;

class RegisterOppo {
	private static final String TAG = "RegisterOppo";

	private static RegisterOppo instance = null;
	private Context mContext;

	public static RegisterOppo getInstance() {
		if (instance == null) {
			synchronized (RegisterOppo.class) {
				if (instance == null) {
					instance = new RegisterOppo();
				}
			}
		}

		return instance;
	}

	/**
	 * Both outcomes are handed to PushThreadPool, so the SDK callback returns without waiting for
	 * dispatch or state recording.
	 */
	private void dispatchToken(int code, final String registerId) {

		// Only code 0 counts as success. For example, code 0 with id r1 dispatches r1 and gives
		// the app callback oppo:r1, while any other code sends the id to uploadFailed as the
		// message.
		if (code == 0) {
			PushThreadPool.getPool().execute(new Runnable() {
				@Override
				public void run() {
					try {
						String tokenInfo = "oppo:" + registerId;

						PushLog.log(TAG, " dispatchToken oppo registerId:" + registerId);
						PushTokenStateCheck.getInstance().addRegisterTokenState("OPPO",
								true, null, "onRegId:" + registerId, "800");

						// mContext is read here on the pool thread. register set it before the SDK
						// was registered.
						PushTokenDispatcher.getInstance().dispatcherToken(mContext, "OPPO", registerId);

						if (YYPushCallBackManager.getInstance().getPushTokenCallBack() != null) {
							YYPushCallBackManager.getInstance().getPushTokenCallBack().onSuccess(tokenInfo);
							PushReporter.getInstance().newReportSucEvtToHiido(0, "OppoCallbackEvt", null);
							PushLog.log(TAG, " dispatchToken IYYPushTokenCallback.onSuccess, token = " + tokenInfo);
						} else {
							PushReporter.getInstance().newReportFailEvtToHiido(0, "OppoCallbackEvt", "", "", "");
							PushLog.log(TAG, " dispatchToken IYYPushTokenCallback is null");
						}
					} catch (Throwable e) {
						// Failures inside the pool task are only logged; no failed state is
						// recorded for them.
						PushLog.log(TAG, TextUtils2.concatThrowable(" dispatchToken ,erro =", e));
					}
				}
			});
		} else {
			uploadFailed(code, registerId);
		}
	}

	/**
	 * oppo push的回调监听
	 */
	private ICallBackResultService mPushCallback = new ICallBackResultService() {

		// onRegister logs all four values, then passes only the code and the register id on to
		// dispatchToken.
		@Override
		public void onRegister(int responseCode, String registerID, String packageName, String miniPackageName) {
			StringBuilder sb = StringBuilderUtils.buildMessage(responseCode, "onRegister() :responseCode:", " registerID:", registerID, " packageName:");
			sb.append(packageName).append(" miniPackageName:").append(miniPackageName);
			result("onRegister", sb.toString());
			dispatchToken(responseCode, registerID);
		}

		@Override
		public void onUnRegister(int responseCode, String packageName, String miniPackageName) {
			StringBuilder sb = StringBuilderUtils.buildMessage(responseCode, "onRegister() :responseCode:", " packageName:", packageName, " miniPackageName:");
			sb.append(miniPackageName);
			result("onUnRegister", sb.toString());
		}

		@Override
		public void onSetPushTime(int responseCode, String pushTime) {
			result("onSetPushTime", LogFormatter.formatCodeMessage(responseCode, "code=", ",result:", pushTime));
		}

		@Override
		public void onGetPushStatus(int responseCode, int status) {
			result("onGetPushStatus", TextUtils2.concatIntPair(responseCode, status, "code=", ",status="));
		}

		@Override
		public void onGetNotificationStatus(int responseCode, int status) {
			result("onGetNotificationStatus", TextUtils2.concatIntPair(responseCode, status, "code=", ",status="));
		}

		@Override
		public void onError(int errorCode, String message, String packageName, String miniPackageName) {
			// The same built message is both logged and stored as the failure message, so the
			// state record also carries the package names.
			StringBuilder sb = StringBuilderUtils.buildMessage(errorCode, "onRegister() :errorCode:", " message:", message, " packageName:");
			sb.append(packageName).append(" miniPackageName:").append(miniPackageName);
			result("onError", sb.toString());
			uploadFailed(errorCode, sb.toString());
		}
	};

	/**
	 * Exceptions from init or register are caught and only logged, so a failure here leaves no
	 * state record.
	 */
	private void registerOppoDirect(Context ctx, boolean isDebug) {
		try {
			PushLog.log(TAG, "registerOppoDirect : " + isDebug);

			HeytapPushManager.init(ctx, isDebug);

			HeytapPushManager.register(ctx, AppPackageUtil.getOpushAppkey(ctx), AppPackageUtil.getOpushAppSecret(ctx), mPushCallback);
		} catch (Throwable e) {
			PushLog.log(TAG, TextUtils2.concatThrowable(".onReceive, exception:", e));
		}
	}

	/**
	 * mContext must be set first, because the callbacks registered below read it when a register
	 * id arrives.
	 */
	public void register(Context context, boolean isDebug) {
		mContext = context;
		registerOppoDirect(context, isDebug);
	}

    /**
     * @param methodName the name of the listenser method
     * @param message    the message of the event
     */
    private void result(String methodName, String message) {
        PushLog.log(TAG, LogUtils.concat4("- ", methodName, ":", message));
    }

	/**
	 * This runs on PushThreadPool, like the success path. errCode is stored as its decimal string;
	 * for example, -1 becomes "-1".
	 */
	private void uploadFailed(final int errCode, final String msg) {
		PushThreadPool.getPool().execute(new Runnable() {

			@Override
			public void run() {
				PushLog.log(TAG, " uploadFailed fail, code:" + errCode + ", msg = " + msg);
				PushTokenStateCheck.getInstance()
						.addRegisterTokenState("OPPO", false,
						String.valueOf(errCode), msg, "810");
			}

		});

	}

}
