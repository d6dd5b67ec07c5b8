/*
 * Polls a stream and returns whatever is ready. When available() reports nothing, it sleeps 50 ms
 * and returns null; otherwise it wraps the bytes from one read call in a packet.
 */
package app.net.stick;

import app.net.packet.DataPacket;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;

/**
 * 读取流中当前可用的数据，无数据时等待50毫秒后返回null
 */
public class AvailableBytesParser implements PacketParser {
    @Override
    public DataPacket parse(InputStream is, String socketTag) {
        byte[] buf;
        try {
            int availableSize = is.available();
            if (availableSize <= 0) {
                SystemClock.sleep(50);
                return null;
            }
            // One call yields at most 63 bytes; the rest of a larger burst stays in the stream for
            // the next call.
            buf = new byte[63];
            int len = is.read(buf);
            if (len <= 0) {
                return null;
            } else {
                return new DataPacket(socketTag, buf, len);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
