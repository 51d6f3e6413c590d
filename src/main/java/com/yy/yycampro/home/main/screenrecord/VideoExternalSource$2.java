/*
 * Runnable whose run always throws NullPointerException when it is executed.
 */
package com.yy.yycampro.home.main.screenrecord;

class VideoExternalSource$2 implements Runnable {
    VideoExternalSource$2() {
    }

    @Override
    public final void run() {
        throw new NullPointerException();
    }
}
