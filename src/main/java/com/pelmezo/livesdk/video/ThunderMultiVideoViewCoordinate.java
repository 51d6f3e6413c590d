/*
 * Holds one slot of a multi-video layout as an index plus position and size, all zero until set,
 * and prints as (index,x,y,width,height) for logs.
 */
package com.pelmezo.livesdk.video;

import unnamed.LogFormatter;

public class ThunderMultiVideoViewCoordinate {

    public int mIndex = 0;
    public int mX = 0;
    public int mY = 0;
    public int mWidth = 0;
    public int mHeight = 0;

    public ThunderMultiVideoViewCoordinate() {
    }

    @Override
    public String toString() {
        return LogFormatter.appendClosing(new StringBuilder("(").append(this.mIndex).append(",").append(this.mX).append(",")
                .append(this.mY).append(",").append(this.mWidth).append(","), this.mHeight, ")");
    }
}
