/*
 * Routes the Xiaomi push SDK's log output into PushLog, then registers with the app id and key
 * read through AppPackageUtil. The instance comes from a lazily created singleton, and no token is
 * received in this class.
 */
package com.yy.pushsvc;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;

class RegisterXiaomi {

	private static RegisterXiaomi instance = null;

	public static RegisterXiaomi getInstance() {
		if (instance == null) {
			synchronized (RegisterXiaomi.class) {
				if (instance == null) {
					instance = new RegisterXiaomi();
				}
			}
		}

		return instance;
	}

	private RegisterXiaomi() {
	}

	public void register(Context context) {
		// 小米平台注册push，日志写到PushLog
		Logger.setLogger(context, new LoggerInterface() {

			// Tags from the SDK are dropped; both log methods use the fixed PushMgr.xiaomiLog
			// prefix.
			@Override
			public void setTag(String tag) {
			}

			@Override
			public void log(String content, Throwable t) {
				PushLog.log("PushMgr.xiaomiLog, " + content + "," + t);
			}

			@Override
			public void log(String content) {
				PushLog.log("PushMgr.xiaomiLog, " + content);
			}
		});
		// The logger is set before this call, so messages from registration reach PushLog.
		MiPushClient.registerPush(context, AppPackageUtil.getXiaomiAppid(context), AppPackageUtil.getXiaomiAppkey(context));
	}

}
