/* Native side of com.alvetec.control.serialport.SerialPort: opens a serial node raw at a baud rate. */
#include <jni.h>
#include <fcntl.h>
#include <termios.h>
#include <unistd.h>

static speed_t to_speed(jint baudrate) {
    switch (baudrate) {
        case 9600: return B9600;
        case 19200: return B19200;
        case 38400: return B38400;
        case 57600: return B57600;
        case 115200: return B115200;
        case 230400: return B230400;
        case 460800: return B460800;
        case 921600: return B921600;
        default: return 0;
    }
}

JNIEXPORT jobject JNICALL
Java_com_alvetec_control_serialport_SerialPort_open(JNIEnv *env, jobject thiz, jstring path, jint baudrate, jint flags) {
    speed_t speed = to_speed(baudrate);
    if (speed == 0) {
        return NULL;
    }
    const char *node = (*env)->GetStringUTFChars(env, path, NULL);
    int fd = open(node, O_RDWR | O_NOCTTY | flags);
    (*env)->ReleaseStringUTFChars(env, path, node);
    if (fd < 0) {
        return NULL;
    }
    struct termios cfg;
    if (tcgetattr(fd, &cfg) != 0) {
        close(fd);
        return NULL;
    }
    cfmakeraw(&cfg);
    cfsetispeed(&cfg, speed);
    cfsetospeed(&cfg, speed);
    /* a read waits at most 0.1 s, so a reader sees the port being closed */
    cfg.c_cc[VMIN] = 0;
    cfg.c_cc[VTIME] = 1;
    if (tcsetattr(fd, TCSANOW, &cfg) != 0) {
        close(fd);
        return NULL;
    }
    jclass fdClass = (*env)->FindClass(env, "java/io/FileDescriptor");
    jmethodID init = (*env)->GetMethodID(env, fdClass, "<init>", "()V");
    jfieldID descriptor = (*env)->GetFieldID(env, fdClass, "fd", "I");
    jobject fileDescriptor = (*env)->NewObject(env, fdClass, init);
    (*env)->SetIntField(env, fileDescriptor, descriptor, fd);
    return fileDescriptor;
}

JNIEXPORT void JNICALL
Java_com_alvetec_control_serialport_SerialPort_close(JNIEnv *env, jobject thiz) {
    jclass portClass = (*env)->GetObjectClass(env, thiz);
    jfieldID mFd = (*env)->GetFieldID(env, portClass, "mFd", "Ljava/io/FileDescriptor;");
    jobject fileDescriptor = (*env)->GetObjectField(env, thiz, mFd);
    if (fileDescriptor == NULL) {
        return;
    }
    jclass fdClass = (*env)->FindClass(env, "java/io/FileDescriptor");
    jfieldID descriptor = (*env)->GetFieldID(env, fdClass, "fd", "I");
    jint fd = (*env)->GetIntField(env, fileDescriptor, descriptor);
    if (fd >= 0) {
        (*env)->SetIntField(env, fileDescriptor, descriptor, -1);
        close(fd);
    }
}
