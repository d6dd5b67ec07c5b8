/*
 * Wraps whatever a single read call delivers, up to the configured maximum, in a packet without
 * any framing. One packet may therefore hold part of a message or several messages. End of stream,
 * an empty read or any exception (which is logged) gives null.
 */
package app.net.stick;

import app.net.packet.DataPacket;

import com.alvetec.control.utils.LogUtils;

import java.io.InputStream;

/**
 * 自定义的粘包解析者，每次最多读取固定长度的数据。
 */
public class StaticLenParser implements PacketParser {
    private int length = 64;

    public StaticLenParser(int maxLength) {
        this.length = maxLength;
    }

    @Override
    public DataPacket parse(InputStream is, String socketTag) {
        byte[] buf = new byte[length];
        try {
            int len = is.read(buf);
            if (len <= 0) {
                return null;
            } else {
                return new DataPacket(socketTag, buf, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d("StaticLenStickPackageHelper", e.getMessage());
        }
        return null;
    }
}
