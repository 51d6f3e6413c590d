package com.yy.pushsvc;

import android.content.Context;

class RegisterUpush {

	private static final String TAG = "RegisterUpush";

	private static RegisterUpush instance = null;

	public static RegisterUpush getInstance() {
		if (instance == null) {
			synchronized (RegisterUpush.class) {
				if (instance == null) {
					instance = new RegisterUpush();
				}
			}
		}

		return instance;
	}

	private RegisterUpush() {

	}

	public void register(Context context, boolean isUpushDebug) {
	}
}
