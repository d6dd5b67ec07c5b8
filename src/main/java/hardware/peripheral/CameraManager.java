/*
 * Keeps the camera list in the shared Config.CAMERAS and drives recording, stopping and snapshots
 * on its NetCamera entries by list position. setCameraCounts builds that list and, on a background
 * thread, sends message 34 to every camera. Until it has run, every per-index call fails its index
 * check. startRecord hands back a CameraResult at once and binds a callback that later fills the
 * same object with the stop outcome and passes it to the listener given through setStatusListener.
 */
package hardware.peripheral;

import app.util.ThreadManager;

import com.alvetec.control.bean.CameraResult;
import com.alvetec.control.callback.CamStatusListener;
import com.alvetec.control.constant.Config;
import com.alvetec.control.device.IPCamera;
import com.alvetec.control.utils.LogUtils;

public class CameraManager {

    private static final String TAG = "OooO0OO";
    private CamStatusListener statusListener;

    /**
     * Runs the loop on the ThreadManager pool, so the blocking HTTP calls in sendCommand don't run
     * on the caller's thread. An exception from one camera ends the loop, so cameras after it get
     * no command. An empty list schedules no task.
     */
    private static void broadcastType(int requestType) {
        if (Config.CAMERAS.size() > 0) {
            ThreadManager.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        for (int i = 0; i < Config.CAMERAS.size(); i++) {
                            Config.CAMERAS.get(i).sendCommand(requestType);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.d(TAG, "typeRequest：" + requestType + e.toString());
                    }
                }
            });
        }
    }



	/**
	 * Binds a fresh callback on each startRecord, tied to that call's result object. Without a
	 * listener the stop outcome is only logged and the result stays untouched.
	 */
	private void bindRecordCallback(NetCamera camera, final CameraResult result) {
		camera.setAsyncResultCallBack(new IPCamera.AsyncResultCallBack() {
			@Override
			public void onEndRecordResult(int res, String msg) {
				LogUtils.d(TAG,
						String.format("onEndRecordResult cameraID : %s ;  result : %s ;  msg:%s", String.valueOf(camera.index), String.valueOf(res), msg));
				if (statusListener == null) {
					return;
				}
				// The frame-lost flag is tested before zero, so it wins over the other codes. Zero
				// means the stop failed, and any other value, such as 1, marks it done.
				if (res == Config.FRAME_LOST_FLAG) {
					//3秒后没有数据返回
					result.camera_status = CameraResult.CAMERA_STATUS.Warn_Lost_Frame;
					result.msg = "No data received in 3 seconds";
				} else if (0 == res) {
					result.camera_status = CameraResult.CAMERA_STATUS.StopRecord_Fail;// 结束录制失败
					result.msg = "停止录制失败";
				} else {
					result.camera_status = CameraResult.CAMERA_STATUS.Normal_StopRecord_Done; // 结束录制成功
					result.msg = "停止录制成功";
				}
				statusListener.onCamStatusBack(result);
			}

			@Override
			public void onLogDump(boolean isDump, String log) {
				LogUtils.d(TAG, "onLogDump: " + (isDump ? "error " : "success ") + camera.ipNode + " " + log);
			}
		});
	}

	public void setStatusListener(CamStatusListener listener) {
		this.statusListener = listener;
	}

	public void setCameraCounts(int mainCount, int secondaryCount) {
		LogUtils.d(TAG, "IPC_COUNT:" + Config.IPC_COUNT + "  MAIN_COUNT：" + Config.CAMERA_MAIN_COUNT + " SECOND_COUNT：" + Config.CAMERA_SECONDARY_COUNT);
		LogUtils.d(TAG, "  camera_main_num：" + mainCount + " camera_secondary_num：" + secondaryCount);
		// Builds the cameras on the first call, then rebuilds only when a count differs. A mainCount of zero or less keeps the previous main
		// count, while the secondary count still applies.
		if (Config.CAMERAS.isEmpty() || Config.CAMERA_MAIN_COUNT != mainCount || Config.CAMERA_SECONDARY_COUNT != secondaryCount) {
			if (mainCount > 0) {
				Config.CAMERA_MAIN_COUNT = mainCount;
			}
			Config.CAMERA_SECONDARY_COUNT = secondaryCount;
			Config.IPC_COUNT = Config.CAMERA_MAIN_COUNT + Config.CAMERA_SECONDARY_COUNT;
			Config.CAMERAS.clear();
			for (int i = 0; i < Config.IPC_COUNT; i++) {
				// Node numbers count up from IPC_START_IP_NODE minus the main count plus one, so
				// the last main camera gets IPC_START_IP_NODE. With start node S, two main cameras
				// and one secondary, indexes 0, 1 and 2 get nodes S-1, S and S+1.
				Config.CAMERAS.add(new NetCamera(i + Config.IPC_START_IP_NODE - Config.CAMERA_MAIN_COUNT + 1, i));
			}

			// 34 is the time-sync case in NetCamera.sendCommand.
			broadcastType(34);
		}
	}

	public int getCameraCount() {
		return Config.CAMERAS.size();
	}

	public CameraResult startRecord(int index, String path) {

		// Valid indexes run from 0 to size minus one. Anything else, including any index on an
		// empty list, yields a StartRecord_Fail result instead of an exception.
		if (index > Config.CAMERAS.size() - 1 || index < 0) {
			LogUtils.e(TAG, "doStartRecord : Index must '>0' and '< Cameras.length-1'");
			return new CameraResult(CameraResult.CAMERA_STATUS.StartRecord_Fail, "doStartRecord : Index must '>0' and '< Cameras.length-1'");
		}

		final NetCamera camera = Config.CAMERAS.get(index);
		final CameraResult result = new CameraResult();
		result.path = path;
		result.index = camera.index;
		result.ipNode = camera.ipNode;
		bindRecordCallback(camera, result);

		boolean started = camera.startRecord(path);

		// This status covers only the start call; the stop outcome lands in the same object later
		// through the bound callback.
		result.camera_status = started ? CameraResult.CAMERA_STATUS.StartRecord_Succeed : CameraResult.CAMERA_STATUS.StartRecord_Fail;
		result.msg = started ? "doStartRecord 启动录制录制成功": "doStartRecord 启动录制录制失败";
		return result;

	}

	public void stopRecord(int index) {

		if (index > Config.CAMERAS.size() - 1 || index < 0) {
			LogUtils.e(TAG, "syncStopRecord : Index must '>0' and '< Cameras.length-1'");
			return;
		}

		final NetCamera camera = Config.CAMERAS.get(index);
		camera.stopRecord();

	}

	public void stopAllRecords(){
		for (NetCamera camera : Config.CAMERAS) {
			LogUtils.d("stop record @ " + camera.index);
			camera.stopRecord();
		}
	}

	/**
	 * An empty string means failure, both for a bad index here and from snapSync, so callers must
	 * test for it rather than for null.
	 */
	public String captureSync(int index, String savepath) {

		if (index > Config.CAMERAS.size() - 1 || index < 0) {
			LogUtils.e(TAG, "syncCapture : Index must '>0' and '< Cameras.length-1'");
			return "";
		}

		final NetCamera camera = Config.CAMERAS.get(index);
		return camera.snapSync(savepath);

	}

}
