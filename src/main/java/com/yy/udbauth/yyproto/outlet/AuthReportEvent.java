/*
 * Defines the report module's events: a status event whose payload, after AuthProtoEvent's own
 * fields, is a single int link status. getMessageIdByEventId maps ETREPORT_STATUS to its message
 * id and any other code to 0.
 */
package com.yy.udbauth.yyproto.outlet;

import com.yy.udbauth.yyproto.base.AuthProtoEvent;

public class AuthReportEvent {

	public static int getMessageIdByEventId(int eventId) {
		switch (eventId) {
			case EvtType.ETREPORT_STATUS:
				return 30003;
			default:
				return 0;
		}
	}

	public static class EvtType {
		public static final int  ETREPORT_STATUS   = 0X03;
	}

	public static class ReportBaseEvent extends AuthProtoEvent {
		int    mEvtType;
		@Override
		public int eventType() {
			return mEvtType;
		}

		@Override
		public int modType() {
			// Every report event uses module number 3, unlike the 0 used by login events.
			return 3;
		}

		@Override
		public void unmarshall(byte[] o) {
			super.unmarshall(o);
		}
	}

	public static class ETStatus extends ReportBaseEvent
	{
		/**
		 * status is stored exactly as read, with no range check, so it can hold values other than
		 * these four.
		 */
		public final static int STATUS_LINK_DISCONNECTED    = 0;
		public final static int STATUS_LINK_CONNECTING 		= 1;
		public final static int STATUS_LINK_CONNECTED	    = 2;
		public final static int STATUS_LINK_LOGIND		    = 3;
		
		public int status;

		public ETStatus() {
			mEvtType = EvtType.ETREPORT_STATUS;
		}

		@Override
		public void unmarshall(byte[] bytes) {
			super.unmarshall(bytes);
			status = popInt();
		}
	}
}
