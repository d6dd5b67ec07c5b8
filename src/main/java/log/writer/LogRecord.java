/*
 * Mutable holder for one log entry; hasMessage is true only when the message is neither null nor
 * empty.
 */
package log.writer;

import android.text.TextUtils;

public class LogRecord {
	public long timeMillis;
	public String threadName;
	public long processId;
	public boolean isDebug;
	public String levelTag;
	public int lineNumber;
	public String methodName = "";
	public String className = "";
	public String message;
	
	public boolean hasMessage() {
		return !TextUtils.isEmpty(message);
	}
}
