/*
 * Holds the process-wide switches for the privacy SDK. A lazily created singleton keeps the host's
 * application Context, appId, test flag and login callback, plus the PrivacyControlConfig that the
 * hook helpers read on every call. Policy consent and account mode sit in static fields instead.
 * init must run first with a non-null Context; until then the callback is null, so the user page
 * reports a parameter error and the login trigger posts nothing. The host's ICallBack supplies
 * login state, uid and ticket, which are passed on to DoubleListActivity or gate a
 * LoginSuccessEvent on the EventBus.
 */
package com.yy.sec.yyprivacysdk;

import android.content.Context;

import com.yy.sec.yyprivacysdk.ui.DoubleListActivity;
import com.yy.sec.yyprivacysdk.ui.IDoubleListCallBack;

import tv.athena.klog.api.KLog;

import unnamed.EventBus;
import unnamed.LoginSuccessEvent;

/**
 * Title: PrvControlManager.java
 *
 * @Describe: 开关业务逻辑类
 */
public class PrvControlManager {
	public static final String TAG = "prv_debug";
	/**
	 * One day in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000; cached values at least this old
	 * are read again by the helpers.
	 */
	public static final long EXPIRATION_TIME = 1000 * 60 * 60 * 24;
	/**
	 * 是否是yy模式
	 */
	private static boolean yyMode = true;
	/**
	 * volatile so the double-checked locking in getInstance cannot hand another thread a partly
	 * constructed instance.
	 */
	private static volatile PrvControlManager sInstance;

	private String mAppId;
	private Context mContext;
	private boolean mInit;
	private ICallBack mCallBack = null;
	private boolean isTest;
	public PrivacyControlConfig mConfig;

	private PrvControlManager() {
		mConfig = createDefaultConfig();
	}


	/**
	 * Debug logging off, value caching on; used at construction and whenever mConfig has been set
	 * to null.
	 */
	private PrivacyControlConfig createDefaultConfig() {
		PrivacyControlConfig.Builder builder = new PrivacyControlConfig.Builder();
		builder.setDebugModel(false);
		builder.setCacheSwitch(true);
		return builder.build();
	}

	public static PrvControlManager getInstance() {
		if (sInstance == null) {
			synchronized (PrvControlManager.class) {
				if (sInstance == null) {
					sInstance = new PrvControlManager();
				}
			}
		}
		return sInstance;
	}

	private static final int   STATE_SUCCESS          = 0;
	private static final int   STATE_PARAM_ERROR      = -1;
	private static final int   STATE_NOT_LOGIN_ERROR  = -2;

	/**
	 * 是否同意隐私政策，true：同意
	 */
	private static boolean agreePolicy;

	public static boolean isAgreePolicy() {
		return agreePolicy;
	}

	public static void setAgreePolicy(boolean agree) {
		agreePolicy = agree;
	}


	/**
	 * 获取宿主的应用appId
	 * @return appid
	 */
	public String getAppId() {
		return mAppId;
	}

	/**
	 * 获取宿主登录状态与登录账户信息的回调
	 * @return 返回实例
	 */
	public ICallBack getCallBack() {
		return mCallBack;
	}

	/**
	 * 获取宿主的Context信息
	 * @return 返回实例
	 */
	public Context getContext() {
		return mContext;
	}

	/**
	 * 获取控制后的采集配置
	 * @return 返回实例
	 */
	public PrivacyControlConfig getPrivacyControlConfig() {
		// Rebuilds the default when setPrivacyControlConfig was given null, so callers that read
		// fields straight off the result do not get null here.
		if(mConfig == null) {
			mConfig = createDefaultConfig();
		}
		return mConfig;
	}

	public boolean getYYAccountMode() {
		return yyMode;
	}

	public void gotoDoubleListUserPage(Context context, IDoubleListCallBack cb){
		// Fails with STATE_PARAM_ERROR (-1) when no Context is given or init has not supplied a
		// callback, since the page needs the uid and ticket from that callback.
		if(context == null || mCallBack == null){
			cb.onStatus(STATE_PARAM_ERROR, "param error");
			KLog.e(TAG, "param error");
			return;
		}

		if(!mCallBack.isLogin()) {
			cb.onStatus(STATE_NOT_LOGIN_ERROR, "not login");
			KLog.e(TAG, "not login");
			return;
		}

		DoubleListActivity.loadPage(context, mCallBack.getUid(), mCallBack.getTicket());
		cb.onStatus(STATE_SUCCESS, "");
	}

	public interface ICallBack {
		String getUid();
		String getTicket();
		boolean isLogin();
	}

	/**
	 * 初始化appId，加载接口回调实例
	 * @param ctx 上下文
	 * @param appId nullable
	 * @param callBack nullable
	 */
	public void init(Context ctx, String appId, boolean isTest, ICallBack callBack) {
		// Only the first call with a non-null Context takes effect; later calls return at once, so
		// appId, test flag and callback cannot be replaced afterwards. The application Context is
		// kept rather than ctx, so an Activity passed in is not held by the singleton.
		synchronized (PrvControlManager.this) {
			if (ctx == null) {
				return;
			}

			if (mInit) {
				return;
			}

			mInit = true;
			mContext = ctx.getApplicationContext();
			mAppId = appId;
			this.isTest = isTest;
			mCallBack = callBack;
		}
	}

	public boolean isTest() {
		return isTest;
	}

	public void setPrivacyControlConfig(PrivacyControlConfig config){
		mConfig = config;
	}

	/**
	 * 设置是否是yy模式
	 * @param mode 是否是yy模式
	 */
	public void setYYAccountMode(boolean mode){
		// Writes a static field, so the mode is shared process-wide even though it is set through
		// the instance.
		yyMode = mode;
	}

	/**
	 * 登录成功时触发上报
	 */
	public void triggerReportWhenLoginSuccess() {
		// Logs the current login state, then posts LoginSuccessEvent only when a callback exists
		// and it reports a login; before init nothing is posted.
		KLog.e(TAG, "triggerReportWhenLoginSuccess call:" + (mCallBack != null && mCallBack.isLogin()));
		if(mCallBack != null && mCallBack.isLogin()) {
			EventBus.getInstance().post(new LoginSuccessEvent());
		}
	}

}
