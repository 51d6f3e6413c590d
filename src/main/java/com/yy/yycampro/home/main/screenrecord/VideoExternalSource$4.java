/*
 * Runnable whose only behavior is throwing NullPointerException from run.
 */
package com.yy.yycampro.home.main.screenrecord;

class VideoExternalSource$4 implements Runnable {
    VideoExternalSource$4() {
    }

    @Override
    public final void run() {
        throw new NullPointerException();
    }
}
