/*
 * Holds one push ticket record: a user id, a ticket type and the app ticket string. All three
 * fields are public and are set once by the constructor.
 */
package com.yy.pushsvc.msg;

import unnamed.CommonHelpers;

public class TicketInfo {
    public String uid;
    public int tickType;
    public String appTicket;

    public TicketInfo(String uid, int tickType, String appTicket) {
        this.uid = uid;
        this.tickType = tickType;
        this.appTicket = appTicket;
    }

    @Override
    public String toString() {
        // Builds the log form; the helper receives the prefixed builder, appTicket and the closing
        // brace character.
        return CommonHelpers
                .appendCharAndGet(
                        new StringBuilder("TicketInfo{uid=").append(this.uid).append(", tickType=")
                                .append(this.tickType).append(", appTicket='"),
                        this.appTicket, '}');
    }
}
