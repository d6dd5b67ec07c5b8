/*
 * Opens a serial device through a native library and exposes it as Java byte streams. The
 * constructor first checks read and write access to the device file, falling back to a root chown
 * and chmod, then asks native code for a file descriptor. Both streams wrap that one descriptor,
 * so reads and writes on either stream reach the same device. Construction throws rather than
 * leaving a half-built object, so the getters only run on an opened port.
 */
package com.alvetec.control.serialport;

import app.util.RootCommand;

import android.os.Process;

import com.alvetec.control.utils.LogUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {
    private static final String TAG = "SerialPort";
    private FileDescriptor mFd;
    private FileInputStream mFileInputStream;
    private FileOutputStream mFileOutputStream;

    public native void close();

    public native FileDescriptor open(String path, int baudrate, int flags);

    static {
        try {
            System.loadLibrary("serialport");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws SecurityException when access cannot be granted and IOException when the native open
     * yields no descriptor.
     */
    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        // without read/write access, try to grant it to this app alone through a root shell
        if (!device.canRead() || !device.canWrite()) {
            if (!RootCommand.runAsRoot("chown " + Process.myUid() + " " + device.getAbsolutePath()
                    + " && chmod 600 " + device.getAbsolutePath())) {
                LogUtils.d(TAG, device.getAbsolutePath() + " can't read or write");
                throw new SecurityException();
            }
        }
        // The path, baudrate and flags are handed to native code unchanged; a null return marks a
        // failed open.
        this.mFd = open(device.getAbsolutePath(), baudrate, flags);
        if (this.mFd == null) {
            LogUtils.e(TAG, "native open returns null");
            throw new IOException();
        }
        // The input and output streams are built over the same descriptor, not over two separate
        // opens of the device.
        this.mFileInputStream = new FileInputStream(this.mFd);
        this.mFileOutputStream = new FileOutputStream(this.mFd);
    }

    public InputStream getInputStream() {
        return this.mFileInputStream;
    }

    public OutputStream getOutputStream() {
        return this.mFileOutputStream;
    }
}
