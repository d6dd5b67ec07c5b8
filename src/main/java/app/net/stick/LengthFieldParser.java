/*
 * Reads bytes one at a time until a frame is complete, where the frame size comes from a length
 * field inside it. The field takes lengthSize bytes starting at index lengthOffset and is decoded
 * as soon as its last byte arrives. The frame ends once lengthAdjust plus that value bytes have
 * been read, counted from the first byte. The packet holds the whole frame, length field included,
 * and each call starts from an empty buffer.
 */
package app.net.stick;

import app.net.packet.DataPacket;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * 基于长度-数据解析器,即根据某一个地址的长度，截取数据,该解析器不支持校验码
 */
public class LengthFieldParser implements PacketParser {
    private int lengthAdjust = 0;
    private int lengthOffset = 0;
    private int lengthSize = 2;
    private ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;

    private List<Byte> buffer;

    /**
     * Inclusive first and last index of the length field within the frame.
     */
    private int lengthStart;
    private int lengthEnd;

    /**
     * 基于长度-数据解析器
     *
     * @param byteOrder    长度域的字节顺序
     * @param lengthSize   记录长度域的字节数
     * @param lengthOffset 长度域在数据域的偏移(填写第一个字节的下标)
     * @param lengthAdjust 长度域衔接的数据个数
     */
    public LengthFieldParser(ByteOrder byteOrder, int lengthSize, int lengthOffset, int lengthAdjust) {
        this.byteOrder = byteOrder;
        this.lengthSize = lengthSize;
        this.lengthAdjust = lengthAdjust;
        this.lengthOffset = lengthOffset;
        buffer = new ArrayList<>();
        lengthStart = lengthOffset;
        lengthEnd = lengthStart + lengthSize - 1;
        // Fails only when lengthSize is below 1, e.g. offset 2 and size 0 give end 1.
        if (lengthStart > lengthEnd) {
            throw new IllegalStateException("lenStartIndex>lenEndIndex");
        }
    }

    /**
     * Combines the bytes as an unsigned value: [01, 02] gives 258 for big-endian and 513 for
     * little-endian. With more than four bytes, the earliest combined bytes shift out of the int.
     */
    private int decodeLength(byte[] lenBytes, ByteOrder byteOrder) {
        int length = 0;

        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            for (byte lenByte : lenBytes) {
                length <<= 8;
                length |= lenByte & 0xFF;
            }
        } else {
            for (int i = lenBytes.length - 1; i >= 0; i--) {
                length <<= 8;
                length |= lenBytes[i] & 0xFF;
            }
        }
        return length;
    }

    @Override
    public DataPacket parse(InputStream inputStream, String socketTag) {
        buffer.clear();
        int count = 0;
        int contLen = -1;
        byte[] lenBuf = new byte[lengthSize];
        while (true) {
            try {
                int value = inputStream.read();
                // End of stream in the middle of a frame returns null and drops the bytes read so
                // far.
                if (value == -1) {
                    return null;
                }

                byte curByte = (byte) value;
                // count is the index of the current byte within the frame.
                if (count >= lengthStart && count <= lengthEnd) {  //含头含尾
                    lenBuf[count - lengthStart] = curByte;
                    if (count == lengthEnd) {
                        contLen = decodeLength(lenBuf, byteOrder);
                    }
                }

                count++;

                buffer.add(curByte);
                // No size check happens until the length field has been fully decoded.
                if (contLen == -1) {
                    continue;
                }
                // For example, offset 0, size 2, adjust 2 and field 00 05 give a 7-byte frame,
                // which ends after the seventh byte.
                int frameLen = lengthAdjust + contLen;

                if (count == frameLen) {
                    break;
                }

                // When frameLen is not more than the bytes already consumed by the time the field
                // is decoded, count has already passed it. The call then returns null and drops
                // those bytes.
                if (count > frameLen) {
                    return null;     //抛弃这些数据
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        //把List<Byte>转成byte[]
        int size = buffer.size();
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = buffer.get(i);
        }
        return new DataPacket(socketTag, bytes, bytes.length);
    }
}
