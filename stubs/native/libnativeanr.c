/*
 * Stand-in for the crash reporter's ANR trace hook library: setting up the hook succeeds (0) and
 * hooks nothing.
 */
#include <jni.h>

JNIEXPORT jint JNICALL
Java_com_yy_sdk_crashreport_anr_AnrTracesInfo_nativeInit(JNIEnv *env, jclass clazz, jint version, jstring tracesPath,
                                                         jboolean anrWanted, jboolean noticeAnrHappened,
                                                         jboolean hookMethods) {
    return 0;
}
