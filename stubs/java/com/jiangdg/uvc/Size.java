/*
 * Stand-in for a USB camera frame size.
 */
package com.jiangdg.uvc;

public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
