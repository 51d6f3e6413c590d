/*
 * Stand-in for the wired (USB) live-link engine to a PC: requests and frames are accepted (0) and
 * go nowhere; no link ever comes up, so no notification is raised and there is no local RTMP
 * server address.
 */
#include <jni.h>

JNIEXPORT jint JNICALL
Java_com_calronex_helper_UltronNative_ultronSdkInit(JNIEnv *env, jclass clazz, jobject context, jbyteArray req) {
    return 0;
}

JNIEXPORT jlong JNICALL
Java_com_calronex_helper_UltronNative_ultronSdkProcess(JNIEnv *env, jclass clazz, jint opcode, jbyteArray req) {
    return 0;
}

JNIEXPORT void JNICALL
Java_com_calronex_helper_UltronNative_ultronSdkFini(JNIEnv *env, jclass clazz) {
}

JNIEXPORT jint JNICALL
Java_com_calronex_helper_UltronNative_pushEncodedAudioFrame(JNIEnv *env, jclass clazz, jint streamId, jboolean isExtra,
                                                            jint time2Ms, jint compositionTime, jint duration, jint size,
                                                            jbyteArray payload, jint length, jbyteArray extra) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_calronex_helper_UltronNative_pushEncodedVideoFrame(JNIEnv *env, jclass clazz, jint streamId, jint isExtra,
                                                            jint time2Ms, jint compositionTime, jint duration, jint size,
                                                            jbyteArray payload, jint length, jbyteArray extra) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_calronex_helper_UltronNative_pushSrtEncodedAudioFrame(JNIEnv *env, jclass clazz, jint streamId, jboolean isExtra,
                                                               jint time2Ms, jint compositionTime, jint duration, jint size,
                                                               jbyteArray payload, jint length, jbyteArray extra) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_calronex_helper_UltronNative_pushSrtEncodedVideoFrame(JNIEnv *env, jclass clazz, jint streamId, jint isExtra,
                                                               jint time2Ms, jint compositionTime, jint duration, jint size,
                                                               jbyteArray payload, jint length, jbyteArray extra) {
    return 0;
}

JNIEXPORT jstring JNICALL
Java_com_calronex_helper_UltronNative_ultronRtmpServerUrl(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, "");
}
