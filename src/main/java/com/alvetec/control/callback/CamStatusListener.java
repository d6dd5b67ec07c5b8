/*
 * Single-method callback that receives a CameraResult describing camera status.
 */
package com.alvetec.control.callback;

import com.alvetec.control.bean.CameraResult;

public interface CamStatusListener {
    void onCamStatusBack(CameraResult result);
}
