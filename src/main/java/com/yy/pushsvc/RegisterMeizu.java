/*
 * Provides one lazily created instance through getInstance. Its register method takes a context
 * and runs no statements.
 */
package com.yy.pushsvc;

import android.content.Context;

class RegisterMeizu {

	private static final String TAG = "RegisterMeizu";

	private static RegisterMeizu instance = null;

	public static RegisterMeizu getInstance() {
		if (instance == null) {
			synchronized (RegisterMeizu.class) {
				if (instance == null) {
					instance = new RegisterMeizu();
				}
			}
		}

		return instance;
	}

	private RegisterMeizu() {
		
	}

	public void register(Context context) {
	}

}
