/*
 * Mutable holder for the outcome of a camera operation: a file path, camera index, IP node number,
 * message and a status code taken from the ints in CAMERA_STATUS. The two-argument constructor
 * fills only the status and message, and toString prints all five fields.
 */
package com.alvetec.control.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CameraResult {

    public String path;

    public int index;

    public int ipNode;

    public String msg;

    public int camera_status;


    public CameraResult() {

    }

    public CameraResult(int msgWhat, String tag) {
        camera_status = msgWhat;
        msg = tag;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CameraResult{");
        sb.append("path='").append(path).append('\'');
        sb.append(",index='").append(index).append('\'');
        sb.append(",ipNode='").append(ipNode).append('\'');
        sb.append(", msg='").append(msg).append('\'');
        sb.append(", camera_status=").append(camera_status);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Source retention means the annotation exists only at compile time; its int constants are the
     * values stored in camera_status.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CAMERA_STATUS {
        int StartRecord_Succeed = 200;
        int StartRecord_Fail = 201;
        int Warn_Lost_Frame = 300;
        int Normal_StopRecord_Done = 202;
        int StopRecord_Fail = 203;
        int SaveMp4_Fail = 204;
        int Normal_Snap_Done = 210;
        int SnapBack_Fail = 211;
        int Start_Snap_Fail = 212;
    }
}
