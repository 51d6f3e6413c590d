/*
 * Runnable with an empty constructor whose run always throws NullPointerException.
 */
package com.yy.yycampro.home.main.screenrecord;

class VideoExternalSource$3 implements Runnable {
    VideoExternalSource$3() {
    }

    @Override
    public final void run() {
        throw new NullPointerException();
    }
}
