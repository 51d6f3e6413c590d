/*
 * Stand-in for a broadcast group subscription with the service types it carries.
 */
package com.hydra;

public class DigitGroupAndAppIds extends DigitGroup {
    private final int[] appIds;

    public DigitGroupAndAppIds(int type, long id, int[] appIds) {
        super(type, id);
        this.appIds = appIds;
    }

    public int[] getAppIds() {
        return appIds;
    }
}
