/*
 * Defines the login module's event type codes and the classes that decode their payloads. Each
 * event class sets its type code in its no-argument constructor. Its unmarshall reads in a fixed
 * order: AuthProtoEvent's own parsing first, then the two strings read by LoginBaseEvent, then the
 * class's own fields. That order must match the layout the sender writes. UInfoKeyVal holds the
 * user-info maps filled by ETMyInfo and ETMyInfoAnonym, and getMessageIdByEventId maps event codes
 * to numeric message ids.
 */
package com.yy.udbauth.yyproto.outlet;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.yy.udbauth.yyproto.base.AuthProtoEvent;
import com.yy.udbauth.yyproto.utils.IntegerUtil;

public class AuthLoginEvent {
    public static int getMessageIdByEventId(int eventId) {
        // Returns 0 for any code without a case, including EVENT_LOGOUT.
        switch (eventId) {
            case EvtType.ETLOGIN_MYINFO:
                return 200003;
            case EvtType.ETLOGIN_MYINFO_ANONYM:
                return 200004;
            case EvtType.ETLOGIN_KICK_OFF_NTF:
                return 200005;
            case EvtType.ETLOGIN_APKICK_OFF_NTF:
                return 200006;
            case EvtType.ETLOGIN_RES_NG:
                return 200002;
            default:
                return 0;

        }
    }

    public static class EvtType {
        public static final int EVENT_LOGOUT                 = 5001;
        public static final int ETLOGIN_RES_NG               = 5002;
        public static final int ETLOGIN_MYINFO               = 5003;
        public static final int ETLOGIN_MYINFO_ANONYM        = 5004;
        public static final int ETLOGIN_KICK_OFF_NTF         = 5005;
        public static final int ETLOGIN_APKICK_OFF_NTF       = 5006;
    }

	public static class UInfoKeyVal {
		public final static int UINFO_UID 	  = 0X01;
		public final static int UINFO_PASSWORD= 0X6C;
		public final static int UINFO_COOKIE	  = 0X67;
		public final static int UINFO_IPV6	  = 0X08;
		public final static int UINFO_PASSPORT	  = 0X68;
		public final static int UINFO_EXT		  = 0X69;
		public final static int UINFO_RECONNECTED			  = 0X09;
		public final static int UINFO_PORT		  = 0X07;
		public final static int UINFO_IP		  = 0X6D;
		public final static int UINFO_UID64	  = 0X6E;

		public final static String UINFO_INVALID_STR = "";
		public final static int UINFO_INVALID_VALUE = -1;
		
		/**
		 * Both maps are assigned only in the unmarshall of ETMyInfo and ETMyInfoAnonym. On an
		 * instance not filled that way, the getters throw NullPointerException.
		 */
		public SparseIntArray intVal;
		public SparseArray<byte[]> strVal;

		public int   getIntVal(int key) {
			// A missing key yields UINFO_INVALID_VALUE (-1), not 0.
			return intVal.get(key, UINFO_INVALID_VALUE);
		}

		public byte[] getStrVal(int key) {
			// A missing key yields a new empty array, so this getter never returns null.
			return strVal.get(key, UINFO_INVALID_STR.getBytes());
		}

        public long getUid() {
            // The uid is held as a signed int and widened to a long through
            // IntegerUtil.getUnsignedInt. An absent uid passes -1 into that call.
            return IntegerUtil.getUnsignedInt(getIntVal(UInfoKeyVal.UINFO_UID));
        }

		public String getUid64(){

			// Decoded with the platform default charset; an absent key gives an empty string.
			return new String(getStrVal(UINFO_UID64));
		}

	}

	public static class LoginBaseEvent extends AuthProtoEvent {
		/**
		 * Set by each subclass constructor; the base class leaves it at 0.
		 */
		int    	mEvtType;
		String 	mContext;
		String  mOpentracingContext;
		public int eventType() {
			return mEvtType;
		}

		public int modType() {
			// Module 0 for every login event, the same number as AuthLoginRequest.mtype.
			return 0;
		}

		@Override
		public void unmarshall(byte[] bytes) {
			// Base fields come first, then the context string, then the tracing context string.
			// Every subclass calls this before it reads its own fields.
			super.unmarshall(bytes);
			mContext = popString16UTF8();
            mOpentracingContext = popString16UTF8();
		}

		public String getCtx() {
			return mContext;
		}
        public String getmOpentracingContext(){return mOpentracingContext;}

	}

	public static class ETLogout extends LoginBaseEvent {
		public ETLogout() {
			mEvtType = EvtType.EVENT_LOGOUT;
		}

		@Override
		public void unmarshall(byte[] bytes) {
			super.unmarshall(bytes);
		}
	}

	public static class LoginResNGEvent extends LoginBaseEvent {
		public static final int RES_UAUTH = 0x04;
		public static final int LOGIN_SUCESS = 200;

		public int uSrvResCode;
		public byte[] strAuthData;
		public int uAuthType;

		public LoginResNGEvent() {
			mEvtType = EvtType.ETLOGIN_RES_NG;
		}

		@Override
		public void unmarshall(byte[] bytes) {
			super.unmarshall(bytes);
			// After the two context strings come an int result code, a byte block read by
			// popBytes32, and an int auth type, in that order.
			uSrvResCode = popInt();
			strAuthData = popBytes32();
			uAuthType   = popInt();
		}
	}

	public static class ETMyInfo extends LoginBaseEvent {
		public UInfoKeyVal uinfo;
		public ETMyInfo() {
			mEvtType = EvtType.ETLOGIN_MYINFO;
		}

		@Override
		public void unmarshall(byte[] bytes) {
			super.unmarshall(bytes);
			uinfo = new UInfoKeyVal();
			// The layout is an int count of (int, int) pairs, then an int count of (int key, byte
			// block) pairs. A repeated key keeps the last value: the pairs (1,7) and (1,9) leave 9
			// under key 1.
			int sz = popInt();
			uinfo.intVal = new SparseIntArray();
			int k = 0 , v = 0;
			for(int i = 0; i < sz; i++) {
				k = popInt();
				v = popInt();
				uinfo.intVal.put(k , v);
			}

			sz = popInt();
			uinfo.strVal      = new SparseArray<byte[]>();
			byte[] strBytes     = null;
			for( int i = 0; i < sz; ++i) {
				k 	 = popInt();
				strBytes = popBytes();
				// A null block is skipped, so that key stays absent and getStrVal returns an empty
				// array for it.
				if(strBytes != null) {
					uinfo.strVal.put(k ,strBytes);
				}
			}
		}
	}

	public static class ETMyInfoAnonym extends LoginBaseEvent {
		public UInfoKeyVal uinfo;
		public ETMyInfoAnonym() {
			mEvtType = EvtType.ETLOGIN_MYINFO_ANONYM;
		}

		@Override
		public void unmarshall(byte[] bytes) {
			super.unmarshall(bytes);
			uinfo = new UInfoKeyVal();
			// Same layout and parsing as ETMyInfo.unmarshall.
			int sz = popInt();
			uinfo.intVal = new SparseIntArray();
			int k = 0 , v = 0;
			for(int i = 0; i < sz; i++) {
				k = popInt();
				v = popInt();
				uinfo.intVal.put(k , v);
			}

			sz            = popInt();
			uinfo.strVal  = new SparseArray<byte[]>();
			byte[] strBytes     = null;
			for( int i = 0; i < sz; ++i) {
				k 	 = popInt();
				strBytes = popBytes();
				if(strBytes != null) {
					uinfo.strVal.put(k ,strBytes);
				}
			}
		}
	}

	public static class ETLoginKickoff extends LoginBaseEvent {
		public byte[]  strReason;
		public int     uReason;
		public ETLoginKickoff() {
			mEvtType = EvtType.ETLOGIN_KICK_OFF_NTF;
		}

		@Override
		public void unmarshall(byte[] bytes) {
			super.unmarshall(bytes);
			// The reason bytes come before the int reason code, and swapping these reads would
			// misparse the payload.
			strReason =  popBytes();
			uReason   = popInt();
		}
	}

	public static class ETLoginApKickoff extends LoginBaseEvent {
		public byte[]  strReason;
		public int     uReason;
		public ETLoginApKickoff() {
			mEvtType = EvtType.ETLOGIN_APKICK_OFF_NTF;
		}

		@Override
		public void unmarshall(byte[] bytes) {
			super.unmarshall(bytes);
			// Same field order as ETLoginKickoff.
			strReason=  popBytes();
			uReason   = popInt();
		}
	}
}
