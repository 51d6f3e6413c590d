/*
 * Builds login-module requests (module 0) for serialization. Each subclass's marshall pushes its
 * own fields, then LoginBaseReq.marshall pushes the context and tracing context strings, and
 * AuthProtoReq.marshall produces the bytes. LoginWithAuthReq carries auth data and a keyed
 * property table, while LoginReqLogout adds no fields of its own.
 */
package com.yy.udbauth.yyproto.outlet;

import android.util.SparseArray;

import com.yy.udbauth.yyproto.base.AuthProtoReq;

public class AuthLoginRequest {

    public static class ReqType {
        static final int LOGIN_REQ_LOGOUT                      = 0X02;
        static final int LOGIN_WITH_AUTH_REQ                   = 0X69;
    }

	public static final int   mtype = 0;

	public static class LoginBaseReq extends AuthProtoReq {
		/**
		 * Both strings default to empty, so a request that never had its setters called still
		 * pushes two strings.
		 */
		protected String mContext          = "";
        protected String mOpentracingContext = "";
		@Override
		public int modType() {
			return mtype;
		}

		public void setCtx(String ctx) {
			mContext = ctx;
		}

        public void setmOpentracingContext(String  mOpentracingContext) {
            this.mOpentracingContext = mOpentracingContext;
        }

		@Override
		public byte[] marshall() {
			pushString16(mContext);
            pushString16(mOpentracingContext);
			return super.marshall();
		}
	}

	public static class LoginWithAuthReq extends LoginBaseReq {
		public static final int    rtype             = ReqType.LOGIN_WITH_AUTH_REQ;
		public static final int    LOGIN_PROP_FREE_CHARGE  = 0X00;
		public byte[]           mAuthData;
		private SparseArray<byte[]> mProps         = new SparseArray<byte[]>();

		@Override
		public int reqType() {
			return rtype;
		}

		public void setProps(int key, byte[] bytes) {
			// A null value is ignored, and a repeated key replaces the earlier value.
			if (bytes == null)
				return;

			mProps.put(key, bytes);
		}

		@Override
		public byte[] marshall() {
			pushBytes32(mAuthData);
			
			// props的数量
			this.pushInt(mProps.size());
			// SparseArray iterates keys in ascending order. Props set as key 5 and then key 0 are
			// pushed as count 2, then key 0, then key 5.
			for (int i = 0; i < mProps.size(); i++) {
				int key = mProps.keyAt(i);
				pushInt(key);      // props的key
				pushBytes(mProps.get(key)); // props的值
			}
			return super.marshall();
		}
	}

	public static class LoginReqLogout extends LoginBaseReq {
		public static final int rtype = ReqType.LOGIN_REQ_LOGOUT;
		@Override
		public int reqType() {
			return rtype;
		}
		@Override
		public byte[] marshall() {
			// A logout pushes nothing beyond the two context strings.
			return super.marshall();
		}
	}
}
