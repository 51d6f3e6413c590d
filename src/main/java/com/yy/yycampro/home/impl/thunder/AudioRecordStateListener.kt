/*
 * Receives the engine's audio-record state: a code for the record's stage and the recorded
 * duration so far.
 */
package com.yy.yycampro.home.impl.thunder

interface AudioRecordStateListener {
    fun onAudioRecordState(code: Int, duration: Int)
}
