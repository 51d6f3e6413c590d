/*
 * Stand-in for the wired (USB) live-link engine to a PC and its RTMP and SRT publishers. Requests are
 * accepted (0) and go nowhere; no PC link ever comes up and there is no local RTMP server address.
 *
 * RTMP publishing does local work: startRtmpPublish (opcode 2) opens a TCP connection to the
 * host and port of the rtmp:// address it is given (1935 when none is named) and answers -1 when
 * that fails. Only this machine is reached (localhost or a 127.x.x.x address); any other host is
 * answered -1 as unreachable, with no look-up. On success it writes one line describing the publish:
 *     publish <url> video=<width>x<height>@<fps> bitrate=<video kbps> audio=<rate>/<channels>/<kbps>
 * and answers the publish id. Once the server answers any byte, the publisher reports RTMP status
 * 5 (connected) for that id and url; a server that closes the connection before the publish is
 * stopped is reported as a publisher loss. addRtmpPublishUrl (opcode 8) does the same for each
 * further address of a running publish id (same checks, same line with the publish's settings)
 * and answers 0, or -1 when it can't connect; removeRtmpPublishUrl (opcode 9) closes that
 * address's connection. stopRtmpPublish (opcode 3) closes the connections of the publish id.
 * SRT publishing (opcodes 10-13: start, stop, add address, remove address) does the same over TCP
 * to the srt:// address (its ?query is no part of the port), reporting SRT status 3 (connected)
 * and SRT publisher loss; pushSrtEncodedVideoFrame and pushSrtEncodedAudioFrame send as their RTMP
 * namesakes do. Publish ids are unique across both protocols.
 * pushEncodedVideoFrame sends the frame to each connection of its publish id: a line
 *     video type=<frame type> codec=<codec id> dts=<dts> pts=<pts> config=<bytes> size=<bytes>
 * then the codec config and the frame bytes; pushEncodedAudioFrame the same way after a line
 *     audio key=<1 for a key frame, else 0> codec=<codec id> dts=<capture time> pts=<encode time> config=<bytes> size=<bytes>
 * A connection that can't take a frame at once loses what it could not take.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <poll.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define MAX_PUBLISHERS 8
#define CONNECT_TIMEOUT_MS 3000

/* One connection to one address; the addresses of a publish share its id and settings. */
struct publisher {
    int used;
    int fd;
    int stopped;
    int id;
    int srt; /* an SRT publish: its status and loss go out under the SRT codes */
    char url[1024];
    int32_t meta[7];
    pthread_t reader;
};

static JavaVM *vm;
static jclass native_class;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct publisher publishers[MAX_PUBLISHERS];

static int32_t read_int(const uint8_t *p) {
    return (int32_t) ((uint32_t) p[0] | ((uint32_t) p[1] << 8) | ((uint32_t) p[2] << 16) | ((uint32_t) p[3] << 24));
}

static void write_int(uint8_t *p, int32_t v) {
    p[0] = (uint8_t) v; p[1] = (uint8_t) (v >> 8); p[2] = (uint8_t) (v >> 16); p[3] = (uint8_t) (v >> 24);
}

/* Calls UltronNative.notificationCallback(type, [id, value, url]) from any thread. */
static void notify(int type, int id, int value, const char *url) {
    JNIEnv *env;
    int attached = 0;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
        if ((*vm)->AttachCurrentThread(vm, (void **) &env, NULL) != JNI_OK) return;
        attached = 1;
    }
    size_t len = strlen(url);
    uint8_t *msg = malloc(10 + len);
    write_int(msg, id);
    write_int(msg + 4, value);
    msg[8] = (uint8_t) len; msg[9] = (uint8_t) (len >> 8);
    memcpy(msg + 10, url, len);
    jbyteArray array = (*env)->NewByteArray(env, (jsize) (10 + len));
    (*env)->SetByteArrayRegion(env, array, 0, (jsize) (10 + len), (const jbyte *) msg);
    jmethodID callback = (*env)->GetStaticMethodID(env, native_class, "notificationCallback", "(I[B)V");
    (*env)->CallStaticVoidMethod(env, native_class, callback, type, array);
    (*env)->DeleteLocalRef(env, array);
    free(msg);
    if (attached) (*vm)->DetachCurrentThread(vm);
}

/* Waits for the server's answer: connected on the first byte, a loss when the server goes away. */
static void *read_answers(void *arg) {
    struct publisher *p = arg;
    char byte;
    ssize_t n = recv(p->fd, &byte, 1, 0);
    pthread_mutex_lock(&lock);
    int stopped = p->stopped;
    pthread_mutex_unlock(&lock);
    if (stopped) return NULL;
    if (n == 1) {
        notify(p->srt ? 5 : 1, p->id, p->srt ? 3 : 5, p->url);
        while (recv(p->fd, &byte, 1, 0) == 1) {
        }
        pthread_mutex_lock(&lock);
        stopped = p->stopped;
        pthread_mutex_unlock(&lock);
        if (stopped) return NULL;
    }
    notify(p->srt ? 7 : 4, p->id, -1, p->url);
    return NULL;
}

static int connect_to(const char *url) {
    const char *host = strstr(url, "://");
    if (host == NULL) return -1;
    host += 3;
    size_t host_len = strcspn(host, ":/?");
    char name[256];
    char port[16] = "1935";
    if (host_len == 0 || host_len >= sizeof(name)) return -1;
    memcpy(name, host, host_len);
    name[host_len] = 0;
    if (host[host_len] == ':') {
        size_t port_len = strcspn(host + host_len + 1, "/?");
        if (port_len == 0 || port_len >= sizeof(port)) return -1;
        memcpy(port, host + host_len + 1, port_len);
        port[port_len] = 0;
    }
    /* Only this machine is reached: a name other than localhost must be a numeric loopback address. */
    int loopback = strcmp(name, "localhost") == 0 || strncmp(name, "127.", 4) == 0;
    if (!loopback) return -1;
    struct addrinfo hints = {0}, *addresses;
    hints.ai_socktype = SOCK_STREAM;
    if (strcmp(name, "localhost") != 0) hints.ai_flags = AI_NUMERICHOST;
    if (getaddrinfo(name, port, &hints, &addresses) != 0) return -1;
    int fd = -1;
    for (struct addrinfo *a = addresses; a != NULL && fd < 0; a = a->ai_next) {
        fd = socket(a->ai_family, a->ai_socktype, a->ai_protocol);
        if (fd < 0) continue;
        int flags = fcntl(fd, F_GETFL, 0);
        fcntl(fd, F_SETFL, flags | O_NONBLOCK);
        int rc = connect(fd, a->ai_addr, a->ai_addrlen);
        if (rc != 0 && errno == EINPROGRESS) {
            struct pollfd pfd = {fd, POLLOUT, 0};
            int error = 0;
            socklen_t error_len = sizeof(error);
            if (poll(&pfd, 1, CONNECT_TIMEOUT_MS) == 1 && getsockopt(fd, SOL_SOCKET, SO_ERROR, &error, &error_len) == 0) {
                rc = error == 0 ? 0 : -1;
            }
        }
        if (rc != 0) {
            close(fd);
            fd = -1;
        } else {
            fcntl(fd, F_SETFL, flags);
        }
    }
    freeaddrinfo(addresses);
    return fd;
}

/* Takes a free slot for id (0: a new publish id, the lowest that no slot holds). NULL when all are used. */
static struct publisher *take_slot(int id) {
    struct publisher *p = NULL;
    pthread_mutex_lock(&lock);
    for (int candidate = 1; id == 0; candidate++) {
        id = candidate;
        for (int i = 0; i < MAX_PUBLISHERS; i++) {
            if (publishers[i].used && publishers[i].id == candidate) id = 0;
        }
    }
    for (int i = 0; i < MAX_PUBLISHERS && p == NULL; i++) {
        if (!publishers[i].used) {
            p = &publishers[i];
            p->used = 1;
            p->stopped = 1; /* no frames until its publish line is sent */
            p->id = id;
        }
    }
    pthread_mutex_unlock(&lock);
    return p;
}

/* Connects the slot to its url and writes the publish line; 0, or -1 with the slot freed. */
static int open_publisher(struct publisher *p, const uint8_t *url, size_t url_len) {
    if (url_len >= sizeof(p->url)) {
        p->used = 0;
        return -1;
    }
    memcpy(p->url, url, url_len);
    p->url[url_len] = 0;
    p->fd = connect_to(p->url);
    if (p->fd < 0) {
        p->used = 0;
        return -1;
    }
    char line[1200];
    int n = snprintf(line, sizeof(line), "publish %s video=%dx%d@%d bitrate=%d audio=%d/%d/%d\n", p->url,
                     p->meta[0], p->meta[1], p->meta[2], p->meta[3], p->meta[4], p->meta[5], p->meta[6]);
    if (send(p->fd, line, (size_t) n, MSG_NOSIGNAL) != n) {
        close(p->fd);
        p->used = 0;
        return -1;
    }
    pthread_mutex_lock(&lock);
    p->stopped = 0;
    pthread_mutex_unlock(&lock);
    if (pthread_create(&p->reader, NULL, read_answers, p) != 0) {
        pthread_mutex_lock(&lock);
        p->stopped = 1;
        pthread_mutex_unlock(&lock);
        close(p->fd);
        p->used = 0;
        return -1;
    }
    return 0;
}

/* Stops one connection: its reader ends without a report. */
static void close_publisher(struct publisher *p) {
    pthread_mutex_lock(&lock);
    int used = p->used;
    if (used) p->stopped = 1;
    pthread_mutex_unlock(&lock);
    if (!used) return;
    shutdown(p->fd, SHUT_RDWR);
    pthread_join(p->reader, NULL);
    close(p->fd);
    p->used = 0;
}

static jlong start_rtmp_publish(const uint8_t *req, jsize len, int srt) {
    if (len < 2) return -1;
    size_t url_len = req[0] | (req[1] << 8);
    if (len < (jsize) (2 + url_len + 1 + 7 * 4)) return -1;
    const uint8_t *meta = req + 2 + url_len + 1;
    struct publisher *p = take_slot(0);
    if (p == NULL) return -1;
    for (int i = 0; i < 7; i++) p->meta[i] = read_int(meta + 4 * i);
    p->srt = srt;
    return open_publisher(p, req + 2, url_len) == 0 ? p->id : -1;
}

/* A connection of the running publish whose id is given, or NULL. */
static struct publisher *running(int id) {
    for (int i = 0; i < MAX_PUBLISHERS; i++) {
        if (publishers[i].used && publishers[i].id == id) return &publishers[i];
    }
    return NULL;
}

static jlong add_rtmp_publish_url(const uint8_t *req, jsize len) {
    if (len < 4 + 1 + 2) return -1;
    struct publisher *first = running(read_int(req));
    size_t url_len = req[5] | (req[6] << 8);
    if (first == NULL || len < (jsize) (7 + url_len)) return -1;
    struct publisher *p = take_slot(first->id);
    if (p == NULL) return -1;
    memcpy(p->meta, first->meta, sizeof(p->meta));
    p->srt = first->srt;
    return open_publisher(p, req + 7, url_len);
}

static jlong remove_rtmp_publish_url(const uint8_t *req, jsize len) {
    if (len < 4 + 2) return -1;
    int id = read_int(req);
    size_t url_len = req[4] | (req[5] << 8);
    if (len < (jsize) (6 + url_len)) return -1;
    for (int i = 0; i < MAX_PUBLISHERS; i++) {
        struct publisher *p = &publishers[i];
        if (p->used && p->id == id && strlen(p->url) == url_len && memcmp(p->url, req + 6, url_len) == 0) {
            close_publisher(p);
        }
    }
    return 0;
}

static jlong stop_rtmp_publish(const uint8_t *req, jsize len) {
    if (len < 4) return -1;
    int id = read_int(req);
    for (int i = 0; i < MAX_PUBLISHERS; i++) {
        if (publishers[i].used && publishers[i].id == id) close_publisher(&publishers[i]);
    }
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_calronex_helper_UltronNative_ultronSdkInit(JNIEnv *env, jclass clazz, jobject context, jbyteArray req) {
    return 0;
}

JNIEXPORT jlong JNICALL
Java_com_calronex_helper_UltronNative_ultronSdkProcess(JNIEnv *env, jclass clazz, jint opcode, jbyteArray req) {
    /* SRT's start, stop, add and remove (10-13) take the RTMP requests' bodies. */
    static const int rtmp_opcode_of_srt[] = {2, 3, 8, 9};
    int srt = opcode >= 10 && opcode <= 13;
    if (srt) opcode = rtmp_opcode_of_srt[opcode - 10];
    if (opcode != 2 && opcode != 3 && opcode != 8 && opcode != 9) return 0;
    if (vm == NULL) (*env)->GetJavaVM(env, &vm);
    if (native_class == NULL || !(*env)->IsSameObject(env, native_class, clazz)) {
        native_class = (*env)->NewGlobalRef(env, clazz);
    }
    jsize len = (*env)->GetArrayLength(env, req);
    jbyte *bytes = (*env)->GetByteArrayElements(env, req, NULL);
    const uint8_t *body = (const uint8_t *) bytes;
    jlong result = opcode == 2 ? start_rtmp_publish(body, len, srt)
                 : opcode == 3 ? stop_rtmp_publish(body, len)
                 : opcode == 8 ? add_rtmp_publish_url(body, len)
                               : remove_rtmp_publish_url(body, len);
    (*env)->ReleaseByteArrayElements(env, req, bytes, JNI_ABORT);
    return result;
}

JNIEXPORT void JNICALL
Java_com_calronex_helper_UltronNative_ultronSdkFini(JNIEnv *env, jclass clazz) {
}

/*
 * Sends the frame's line, then size bytes of config and length bytes of frame, to each connection
 * of the publish id; 0 when one took it all, else -1.
 */
static jint push_frame(JNIEnv *env, int id, const char *line, int n, jint size, jbyteArray config, jint length,
                       jbyteArray frame) {
    jsize config_len = config == NULL ? 0 : (*env)->GetArrayLength(env, config);
    jsize frame_len = frame == NULL ? 0 : (*env)->GetArrayLength(env, frame);
    if (size < 0 || size > config_len || length < 0 || length > frame_len) return -1;
    size_t total = (size_t) n + (size_t) size + (size_t) length;
    uint8_t *message = malloc(total);
    if (message == NULL) return -1;
    memcpy(message, line, (size_t) n);
    if (size > 0) (*env)->GetByteArrayRegion(env, config, 0, size, (jbyte *) message + n);
    if (length > 0) (*env)->GetByteArrayRegion(env, frame, 0, length, (jbyte *) message + n + size);
    int sent = 0;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_PUBLISHERS; i++) {
        struct publisher *p = &publishers[i];
        if (p->used && !p->stopped && p->id == id
            && send(p->fd, message, total, MSG_NOSIGNAL | MSG_DONTWAIT) == (ssize_t) total) {
            sent++;
        }
    }
    pthread_mutex_unlock(&lock);
    free(message);
    return sent > 0 ? 0 : -1;
}

/* The app hands publish id, key frame, codec id, capture time, encode time, config length, config, frame length, frame. */
JNIEXPORT jint JNICALL
Java_com_calronex_helper_UltronNative_pushEncodedAudioFrame(JNIEnv *env, jclass clazz, jint streamId, jboolean isExtra,
                                                            jint time2Ms, jint compositionTime, jint duration, jint size,
                                                            jbyteArray payload, jint length, jbyteArray extra) {
    char line[160];
    int n = snprintf(line, sizeof(line), "audio key=%d codec=%d dts=%d pts=%d config=%d size=%d\n",
                     isExtra ? 1 : 0, time2Ms, compositionTime, duration, size, length);
    return push_frame(env, streamId, line, n, size, payload, length, extra);
}

/* The app hands publish id, codec id, frame type, dts, pts, config length, config, frame length, frame. */
JNIEXPORT jint JNICALL
Java_com_calronex_helper_UltronNative_pushEncodedVideoFrame(JNIEnv *env, jclass clazz, jint streamId, jint isExtra,
                                                            jint time2Ms, jint compositionTime, jint duration, jint size,
                                                            jbyteArray payload, jint length, jbyteArray extra) {
    char line[160];
    int n = snprintf(line, sizeof(line), "video type=%d codec=%d dts=%d pts=%d config=%d size=%d\n",
                     time2Ms, isExtra, compositionTime, duration, size, length);
    return push_frame(env, streamId, line, n, size, payload, length, extra);
}

JNIEXPORT jint JNICALL
Java_com_calronex_helper_UltronNative_pushSrtEncodedAudioFrame(JNIEnv *env, jclass clazz, jint streamId, jboolean isExtra,
                                                               jint time2Ms, jint compositionTime, jint duration, jint size,
                                                               jbyteArray payload, jint length, jbyteArray extra) {
    return Java_com_calronex_helper_UltronNative_pushEncodedAudioFrame(env, clazz, streamId, isExtra, time2Ms,
                                                                       compositionTime, duration, size, payload, length, extra);
}

JNIEXPORT jint JNICALL
Java_com_calronex_helper_UltronNative_pushSrtEncodedVideoFrame(JNIEnv *env, jclass clazz, jint streamId, jint isExtra,
                                                               jint time2Ms, jint compositionTime, jint duration, jint size,
                                                               jbyteArray payload, jint length, jbyteArray extra) {
    return Java_com_calronex_helper_UltronNative_pushEncodedVideoFrame(env, clazz, streamId, isExtra, time2Ms,
                                                                       compositionTime, duration, size, payload, length, extra);
}

JNIEXPORT jstring JNICALL
Java_com_calronex_helper_UltronNative_ultronRtmpServerUrl(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, "");
}
