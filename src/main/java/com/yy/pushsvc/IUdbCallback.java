/*
 * The signed-in account that push messages are bound to (PushMgr.appBind); read each time a
 * binding is sent.
 */
package com.yy.pushsvc;

public interface IUdbCallback {
    String getAccount();

    String getTicket();

    int getTicketType();
}
