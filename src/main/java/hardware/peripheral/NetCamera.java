/*
 * Represents one IP camera whose host is Config.IPC_IP_PREFIX followed by its ipNode, with index
 * as its position in the manager's list. Recording goes through the inherited startRecord with an
 * RTSP address. Commands and snapshots are HTTP GETs to cfg.cgi that carry the user name and
 * password in the query string. The credentials keep their defaults until setCredentials replaces
 * them, and all three paths read the current pair.
 */
package hardware.peripheral;

import android.os.SystemClock;
import android.webkit.DownloadListener;

import com.alvetec.control.constant.Config;
import com.alvetec.control.device.IPCamera;
import com.alvetec.control.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;

/**
 * 网络视频类
 *
 */

public class NetCamera extends IPCamera {

	private static final String TAG = "OooO0O0";
	/**
	 * The %s takes the ipNode: node 12 gives the prefix followed by 12, port 554 and path /0.
	 */
	private String rtspUrlFormat = "rtsp://" + Config.IPC_IP_PREFIX + "%s:554/0";
	private String username = "admin";
	private String password = "admin";
	public int ipNode = 0;
	public int index = 0;

	public NetCamera(int ipNode, int index){
		this.ipNode = ipNode;
		this.index = index;
	}

	/**
	 * Returns true only for HTTP 200. A connect timeout after 2 s, an error status that makes
	 * getInputStream throw, or any other exception logs a warning and returns false. The body is
	 * read in full only so it can be logged, decoded with the platform default charset.
	 */
	private boolean sendHttpGet(String address) {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(address);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(2000);
			conn.addRequestProperty("Connection", "Close");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try (InputStream is = conn.getInputStream()) {
				byte[] buff = new byte[1024];
				int len = 0;
				while ((len = is.read(buff)) != -1) {
					baos.write(buff, 0, len);
				}
			}
			baos.close();
			String result = new String(baos.toByteArray());
			LogUtils.d(TAG, address + " \n " + conn.getResponseCode() + "  msg: " + result);
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			LogUtils.w(TAG, "commRequest: e = " + e.toString());
			return false;
		} finally {
			if (null != conn)
				conn.disconnect();
		}
	}

	public void setCredentials(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public boolean startRecord(String savepath) {

		return startRecord(String.format(rtspUrlFormat, ipNode), username, password, "",
				savepath, false);

	}

	public void sendCommand(int msgID) {
		LogUtils.w(TAG, "ipNode ： " + ipNode + "   msgID : " + msgID);
		// The query string carries the credentials that setCredentials gave, as RTSP and snapSync do.
		String url = String.format("http://" + Config.IPC_IP_PREFIX + "%d/cfg.cgi?" + "User=%s&Psd=%s&MsgID=%d", ipNode, username, password, msgID);
		// IDs other than 30 to 34 send nothing, and the result of sendHttpGet is dropped, so
		// callers get no success signal. The call blocks the calling thread for the HTTP round
		// trips and, for 32 and 33, for the extra wait.
		switch (msgID) {
		case 30:
		case 31:
			sendHttpGet(url);
			break;

		case 32:
		case 33:
			sendHttpGet(url);
			// Waits 2 s, then time-syncs with MsgID 34 and its unix_time_stamp.
			SystemClock.sleep(2000);
			sendCommand(34);
			break;
		case 34:	 /*时间同步*/
			// Whole seconds since the epoch; for example, 5,250 ms gives 5.
			long currentTimeSeconds = System.currentTimeMillis() / 1000;
			sendHttpGet(url + "&&unix_time_stamp=" + currentTimeSeconds);

			break;
		default:
			break;
		}
	}

	@Override
	public String snapSync(final String savePath) {
		HttpURLConnection conn = null;
		try {
			// Authenticator.setDefault is process-wide, so each snapshot replaces the default for
			// every later HTTP connection in the app, answering auth challenges with this camera's
			// credentials.
			Authenticator.setDefault(new Authenticator() {
				@Override
				public PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(username, password.toCharArray());
				}
			});
			// 捕获屏幕
			int infoId = 20;
			String messageToSend = String.format("http://" + Config.IPC_IP_PREFIX + "%d/cfg.cgi?" + "User=%s&Psd=%s&MsgID=" + infoId, ipNode, username, password);
			URL url = new URL(messageToSend);
			LogUtils.d(TAG, "snapSync: url = " + url.toString());
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			int responseCode = conn.getResponseCode();

			LogUtils.d(TAG, "getResponseCode after code = " + responseCode);
			if (HttpURLConnection.HTTP_OK == responseCode) {
				// The old file is deleted only once the camera answers 200, so a failed request
				// leaves it in place. An exception mid-copy can leave a partial file and returns
				// an empty string.
				File file = new File(savePath);
				if (file.exists()) {
					file.delete();
				}
				try (InputStream inputStream = conn.getInputStream();
						FileOutputStream out = new FileOutputStream(file)) {
					byte[] buff = new byte[1024 * 4];
					int len = 0;
					while ((len = inputStream.read(buff)) != -1) {
						out.write(buff, 0, len);
					}
				}
				return savePath;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e(TAG, "snapSync: " + e);
		} finally {
			if (null != conn)
				conn.disconnect();
		}
		return "";
	}

	@Override
	public void download(String url, String savePath, DownloadListener downloadListener) {

	}

}
