/*
 * Cuts one frame out of a byte stream by reading a byte at a time until a head marker and then a
 * tail marker have arrived. It returns the frame with both markers included. Each parse call
 * starts with an empty buffer, so bytes read by a call that ends without a frame are lost. When
 * one marker is empty, the frame runs between two occurrences of the other marker.
 */
package app.net.stick;

import app.net.packet.DataPacket;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 根据包头和包尾截取数据包的解析者
 */
public class DelimiterParser implements PacketParser {
    private byte[] head;
    private byte[] tail;

    private int headLength;
    private int tailLength;

    /**
     * Boxed bytes read so far in the current parse call.
     */
    private List<Byte> buffer;

    public DelimiterParser(byte[] head, byte[] tail) {
        this.head = head;
        this.tail = tail;

        if (head == null || tail == null) {
            throw new IllegalStateException(" head or tail ==null");
        }
        // One empty marker is allowed and selects single-marker mode in parse; if both were empty
        // there would be nothing to match.
        if (head.length == 0 && tail.length == 0) {
            throw new IllegalStateException(" head and tail length==0");
        }

        this.headLength = head.length;
        this.tailLength = tail.length;
        buffer = new ArrayList<>();
    }

    /**
     * 检查一组byte是否是以一组特定值结尾
     */
    private boolean endsWith(Byte[] src, byte[] comp) {
        // Compares from the last byte backwards, e.g. src [7, 1, 2] ends with comp [1, 2]. An
        // empty comp always matches.
        if (src.length < comp.length) {
            return false;
        }
        boolean result = true;
        for (int i = 0; i < comp.length; i++) {
            if (comp[comp.length - i - 1] != src[src.length - i - 1]) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * 将从集合中取出部分数据组装并返回
     */
    private byte[] sublist(List<Byte> list, int start, int end) {
        // Copies the range from start up to but not including end, then unboxes each byte.
        Byte[] b1 = Arrays.copyOfRange(list.toArray(new Byte[]{}), start, end);
        byte[] b2 = new byte[b1.length];
        for (int i = 0; i < b2.length; i++) {
            b2[i] = b1[i];
        }
        return b2;
    }

    @Override
    public DataPacket parse(InputStream inputStream, String socketTag) {
        buffer.clear();
        byte[] dataBuf = null;
        boolean headMatched = false;
        int headIndex = -1;

        try {
            while (true) {
                int value = inputStream.read();
                // End of stream leaves dataBuf null unless a frame has completed, so a partial
                // frame is dropped and null is returned.
                if (value == -1) {
                    break;
                }
                buffer.add((byte) value);

                // The whole buffer is copied again for every byte read, so the cost of each step
                // grows with the frame length.
                Byte[] bufferBytes = buffer.toArray(new Byte[]{});

                if (headLength == 0 || tailLength == 0) {
                    if (endsWith(bufferBytes, headLength == 0 ? tail : head)) {
                        if (headIndex == -1) {
                            // The first match only records a start; the second match closes the
                            // frame. With head empty and tail [0D], the stream 0D 41 42 0D sets
                            // headIndex 1 and returns 41 42 0D. With tail empty, headIndex is
                            // where the first head begins, so both heads are included.
                            headIndex = buffer.size() - headLength;
                        } else {
                            dataBuf = sublist(buffer, headIndex, buffer.size());
                            break;
                        }
                    }
                } else {
                    if (!headMatched) {  //2.匹配开始
                        if (endsWith(bufferBytes, head)) {      //收到了起始字符
                            headMatched = true;
                            // headIndex points at the first head byte, so the head stays in the
                            // returned frame.
                            headIndex = buffer.size() - headLength;
                        }
                    } else {                      //3.匹配结束
                        if (endsWith(bufferBytes, tail)) {
                            // Skips a tail that overlaps the head. With head AA BB and tail BB CC,
                            // the bytes AA BB CC match the tail, but 0 + 2 > 3 - 2, so reading
                            // continues.
                            if ((headIndex + headLength) <= (buffer.size() - tailLength)) {   //忽略开始位置和结束位置一样的情况
                                dataBuf = sublist(buffer, headIndex, buffer.size());
                                break;
                            }
                        }
                    }
                }


            }
        } catch (IOException e) {
            // On a read error, the buffered bytes are discarded and no packet is returned.
            e.printStackTrace();
            return null;
        }

        if (dataBuf == null) {
            return null;
        }

        return new DataPacket(socketTag, dataBuf, dataBuf.length);
    }
}
