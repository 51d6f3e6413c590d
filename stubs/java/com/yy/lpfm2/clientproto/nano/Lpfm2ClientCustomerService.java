/*
 * Stand-in for the protobuf-nano messages of the customer service
 * (field numbers follow field name order, see FieldOrderNano).
 */
package com.yy.lpfm2.clientproto.nano;

import com.yy.protonano.FieldOrderNano;

public final class Lpfm2ClientCustomerService {
    public static final class UserUnreadMessageNumUnicast extends FieldOrderNano {
        public int num;
    }
}
