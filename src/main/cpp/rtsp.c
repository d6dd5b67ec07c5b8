/*
 * Native side of com.alvetec.control.device.IPCamera: records an IP camera's RTSP video as raw
 * H.264 on a thread of its own, and remuxes a raw H.264 file into MP4 (libavformat).
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <libavformat/avformat.h>
#include <libavutil/time.h>

#define FRAME_LOST_FLAG 66666          /* Config.FRAME_LOST_FLAG */
#define NO_DATA_TIMEOUT_US 3000000     /* no data for 3 s: frame lost */

static JavaVM *jvm;

typedef struct {
    AVFormatContext *input;
    FILE *output;
    int video_stream;
    volatile int stop;
    volatile int64_t last_data_us;
    pthread_t thread;
    pthread_mutex_t lock;              /* guards callback against rtspSetAsyncResultCallBack */
    jobject callback;
} Recorder;

JNIEXPORT jint JNI_OnLoad(JavaVM *vm, void *reserved) {
    jvm = vm;
    avformat_network_init();
    return JNI_VERSION_1_6;
}

static int interrupted(void *opaque) {
    Recorder *r = opaque;
    return r->stop || av_gettime_relative() - r->last_data_us > NO_DATA_TIMEOUT_US;
}

/* calls onLogDump(isError, line) or onEndRecordResult(result, line) on the Java callback */
static void call_back(JNIEnv *env, jobject cb, const char *name, const char *sig, jint value, const char *line) {
    if (cb == NULL) {
        return;
    }
    jclass cls = (*env)->GetObjectClass(env, cb);
    jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
    jstring text = (*env)->NewStringUTF(env, line);
    (*env)->CallVoidMethod(env, cb, m, value, text);
    (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, cls);
}

static void log_dump(JNIEnv *env, jobject cb, jboolean isError, const char *line) {
    call_back(env, cb, "onLogDump", "(ZLjava/lang/String;)V", isError, line);
}

static void *record_loop(void *arg) {
    Recorder *r = arg;
    JNIEnv *env;
    (*jvm)->AttachCurrentThread(jvm, (void **) &env, NULL);
    AVPacket *pkt = av_packet_alloc();
    int result = 1;
    const char *msg = "record finished";
    while (!r->stop) {
        if (av_read_frame(r->input, pkt) < 0) {
            if (r->stop) {
                break;
            }
            if (av_gettime_relative() - r->last_data_us > NO_DATA_TIMEOUT_US) {
                result = FRAME_LOST_FLAG;
                msg = "no data received in 3 seconds";
            } else {
                result = 0;
                msg = "stream read failed";
            }
            break;
        }
        r->last_data_us = av_gettime_relative();
        if (pkt->stream_index == r->video_stream
            && fwrite(pkt->data, 1, pkt->size, r->output) != (size_t) pkt->size) {
            result = 0;
            msg = "video file write failed";
        }
        av_packet_unref(pkt);
        if (result == 0) {
            break;
        }
    }
    av_packet_free(&pkt);
    if (fclose(r->output) != 0 && result == 1) {
        result = 0;
        msg = "video file close failed";
    }
    pthread_mutex_lock(&r->lock);
    log_dump(env, r->callback, result != 1, msg);
    call_back(env, r->callback, "onEndRecordResult", "(ILjava/lang/String;)V", result, msg);
    pthread_mutex_unlock(&r->lock);
    (*jvm)->DetachCurrentThread(jvm);
    return NULL;
}

static void free_recorder(JNIEnv *env, Recorder *r) {
    avformat_close_input(&r->input);
    if (r->callback != NULL) {
        (*env)->DeleteGlobalRef(env, r->callback);
    }
    pthread_mutex_destroy(&r->lock);
    free(r);
}

JNIEXPORT jobject JNICALL
Java_com_alvetec_control_device_IPCamera_rtspStartAsyncRecvVideoData(
        JNIEnv *env, jobject thiz, jstring url, jstring userName, jstring password,
        jstring savedRecVideoFilePath, jstring tempH264Name, jboolean recordAudio, jobject callback) {
    const char *address = (*env)->GetStringUTFChars(env, url, NULL);
    const char *user = userName ? (*env)->GetStringUTFChars(env, userName, NULL) : NULL;
    const char *pass = password ? (*env)->GetStringUTFChars(env, password, NULL) : NULL;
    const char *scheme_end = strstr(address, "://");
    char full_url[2048];
    if (scheme_end != NULL && user != NULL && *user) {
        snprintf(full_url, sizeof full_url, "%.*s://%s:%s@%s", (int) (scheme_end - address), address,
                 user, pass ? pass : "", scheme_end + 3);
    } else {
        snprintf(full_url, sizeof full_url, "%s", address);
    }
    if (user) (*env)->ReleaseStringUTFChars(env, userName, user);
    if (pass) (*env)->ReleaseStringUTFChars(env, password, pass);

    Recorder *r = calloc(1, sizeof *r);
    pthread_mutex_init(&r->lock, NULL);
    r->callback = callback ? (*env)->NewGlobalRef(env, callback) : NULL;
    r->input = avformat_alloc_context();
    r->input->interrupt_callback.callback = interrupted;
    r->input->interrupt_callback.opaque = r;
    r->last_data_us = av_gettime_relative();
    AVDictionary *options = NULL;
    av_dict_set(&options, "rtsp_transport", "tcp", 0);
    int ret = avformat_open_input(&r->input, full_url, NULL, &options);
    av_dict_free(&options);
    char line[2300];
    if (ret < 0) {
        snprintf(line, sizeof line, "open %s failed: %s", address, av_err2str(ret));
        log_dump(env, callback, JNI_TRUE, line);
        goto fail;
    }
    r->video_stream = av_find_best_stream(r->input, AVMEDIA_TYPE_VIDEO, -1, -1, NULL, 0);
    const char *path = (*env)->GetStringUTFChars(env, tempH264Name, NULL);
    r->output = r->video_stream < 0 ? NULL : fopen(path, "wb");
    (*env)->ReleaseStringUTFChars(env, tempH264Name, path);
    if (r->output == NULL) {
        snprintf(line, sizeof line, "%s: no video stream or file", address);
        log_dump(env, callback, JNI_TRUE, line);
        goto fail;
    }
    /* the parameter sets of the SDP go first, so that the raw file decodes on its own */
    AVCodecParameters *par = r->input->streams[r->video_stream]->codecpar;
    if (par->extradata_size > 0) {
        fwrite(par->extradata, 1, par->extradata_size, r->output);
    }
    r->last_data_us = av_gettime_relative();
    if (pthread_create(&r->thread, NULL, record_loop, r) != 0) {
        fclose(r->output);
        goto fail;
    }

    jclass infoClass = (*env)->FindClass(env, "com/alvetec/control/device/IPCamera$CameraInfo");
    jmethodID init = (*env)->GetMethodID(env, infoClass, "<init>", "(Lcom/alvetec/control/device/IPCamera;)V");
    jobject info = (*env)->NewObject(env, infoClass, init, thiz);
    (*env)->SetLongField(env, info, (*env)->GetFieldID(env, infoClass, "nativeDataPtr", "J"),
                         (jlong) (intptr_t) r);
    snprintf(line, sizeof line, "recording %s", address);
    (*env)->SetObjectField(env, info, (*env)->GetFieldID(env, infoClass, "msg", "Ljava/lang/String;"),
                           (*env)->NewStringUTF(env, line));
    (*env)->ReleaseStringUTFChars(env, url, address);
    return info;

fail:
    (*env)->ReleaseStringUTFChars(env, url, address);
    free_recorder(env, r);
    return NULL;
}

JNIEXPORT void JNICALL
Java_com_alvetec_control_device_IPCamera_rtspStopRecordAndCloseSocket(JNIEnv *env, jobject thiz, jlong ptr) {
    Recorder *r = (Recorder *) (intptr_t) ptr;
    if (r == NULL) {
        return;
    }
    r->stop = 1;
    pthread_join(r->thread, NULL);
    free_recorder(env, r);
}

JNIEXPORT void JNICALL
Java_com_alvetec_control_device_IPCamera_rtspSetAsyncResultCallBack(JNIEnv *env, jobject thiz, jlong ptr,
                                                                     jobject callback) {
    Recorder *r = (Recorder *) (intptr_t) ptr;
    if (r == NULL) {
        return;
    }
    pthread_mutex_lock(&r->lock);
    if (r->callback != NULL) {
        (*env)->DeleteGlobalRef(env, r->callback);
    }
    r->callback = callback ? (*env)->NewGlobalRef(env, callback) : NULL;
    pthread_mutex_unlock(&r->lock);
}

JNIEXPORT jboolean JNICALL
Java_com_alvetec_control_device_IPCamera_h264_1to_1mp4(JNIEnv *env, jclass clazz, jstring h264, jstring output) {
    const char *src = (*env)->GetStringUTFChars(env, h264, NULL);
    const char *dst = (*env)->GetStringUTFChars(env, output, NULL);
    AVFormatContext *in = NULL;
    AVFormatContext *out = NULL;
    AVPacket *pkt = av_packet_alloc();
    int64_t frames = 0;
    int ok = avformat_open_input(&in, src, av_find_input_format("h264"), NULL) >= 0
             && avformat_find_stream_info(in, NULL) >= 0;
    int video = ok ? av_find_best_stream(in, AVMEDIA_TYPE_VIDEO, -1, -1, NULL, 0) : -1;
    ok = video >= 0 && avformat_alloc_output_context2(&out, NULL, "mp4", dst) >= 0;
    AVStream *stream = ok ? avformat_new_stream(out, NULL) : NULL;
    AVRational rate = video >= 0 ? in->streams[video]->avg_frame_rate : (AVRational) {0, 1};
    if (rate.num <= 0 || rate.den <= 0) {
        rate = (AVRational) {25, 1};
    }
    AVRational frame_time = av_inv_q(rate);
    ok = stream != NULL && avcodec_parameters_copy(stream->codecpar, in->streams[video]->codecpar) >= 0;
    if (ok) {
        stream->codecpar->codec_tag = 0;
        stream->time_base = frame_time;
        ok = avio_open(&out->pb, dst, AVIO_FLAG_WRITE) >= 0 && avformat_write_header(out, NULL) >= 0;
    }
    while (ok && av_read_frame(in, pkt) >= 0) {
        if (pkt->stream_index == video) {
            pkt->stream_index = 0;
            pkt->pts = pkt->dts = av_rescale_q(frames, frame_time, stream->time_base);
            pkt->duration = av_rescale_q(1, frame_time, stream->time_base);
            pkt->pos = -1;
            ok = av_interleaved_write_frame(out, pkt) >= 0;
            frames++;
        }
        av_packet_unref(pkt);
    }
    if (ok) {
        ok = av_write_trailer(out) >= 0 && frames > 0;
    }
    if (out != NULL) {
        avio_closep(&out->pb);
        avformat_free_context(out);
    }
    avformat_close_input(&in);
    av_packet_free(&pkt);
    (*env)->ReleaseStringUTFChars(env, h264, src);
    (*env)->ReleaseStringUTFChars(env, output, dst);
    return ok ? JNI_TRUE : JNI_FALSE;
}
