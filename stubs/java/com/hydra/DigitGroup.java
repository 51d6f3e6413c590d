/*
 * Stand-in for a broadcast group of the service channel.
 */
package com.hydra;

public class DigitGroup {
    private final int type;
    private final long id;

    public DigitGroup(int type, long id) {
        this.type = type;
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public long getId() {
        return id;
    }
}
