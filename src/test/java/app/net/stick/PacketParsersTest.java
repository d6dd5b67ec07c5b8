/*
 * Feeds each PacketParser kind from an in-memory stream built by stream() and compares the packets
 * with arrays built by bytes(). Each parse call takes at most one frame from the stream, leaves
 * the rest for the next call, and returns null when no whole frame is there; constructors reject
 * settings that could never cut a frame.
 */
package app.net.stick;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PacketParsersTest {

    /**
     * Casts each int to a byte so values above 0x7F can be written as 0xAA instead of negative
     * literals.
     */
    private static InputStream stream(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return new ByteArrayInputStream(bytes);
    }

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    /**
     * LengthFieldParser is built here from byte order, field size, field offset and a number added
     * to the field value to give the frame length.
     */
    @Test
    public void lengthFieldParserCutsFramesByTheirLengthField() {
        // whole-frame length at offset 2, as the 8909 board frames
        PacketParser board = new LengthFieldParser(ByteOrder.BIG_ENDIAN, 1, 2, 0);
        InputStream in = stream(0x42, 0x4B, 0x04, 0x09, 0x42, 0x4B, 0x05, 0x01, 0x02);
        // Two frames back to back: the field says 4, then 5, and each parse stops at its frame's
        // end so the next begins at 0x42.
        assertArrayEquals(bytes(0x42, 0x4B, 0x04, 0x09), board.parse(in, "t").data);
        assertArrayEquals(bytes(0x42, 0x4B, 0x05, 0x01, 0x02), board.parse(in, "t").data);
        assertNull("end of stream", board.parse(in, "t"));
        // The field says 5 but only four bytes arrive.
        assertNull("cut frame", board.parse(stream(0x42, 0x4B, 0x05, 0x01), "t"));
        // A length of 1 can't even cover the three bytes up to and including the field.
        assertNull("length shorter than its field", board.parse(stream(0x42, 0x4B, 0x01, 0x01), "t"));
        // two-byte little-endian field counting the bytes after it
        PacketParser little = new LengthFieldParser(ByteOrder.LITTLE_ENDIAN, 2, 0, 2);
        // 01 00 read little-endian is 1, plus 2 gives a three-byte frame, leaving 0xBB unread.
        assertArrayEquals(bytes(0x01, 0x00, 0xAA), little.parse(stream(0x01, 0x00, 0xAA, 0xBB), "t").data);
        assertThrows(IllegalStateException.class, () -> new LengthFieldParser(ByteOrder.BIG_ENDIAN, 0, 0, 0));
    }

    @Test
    public void delimiterParserKeepsHeadAndTail() {
        PacketParser rs485 = new DelimiterParser(bytes(0x7E), bytes(0x7E));
        // The 0x00 before the head is skipped, the trailing 0x05 isn't taken, and both delimiters
        // stay in the packet.
        assertArrayEquals(bytes(0x7E, 0x01, 0x02, 0x7E), rs485.parse(stream(0x00, 0x7E, 0x01, 0x02, 0x7E, 0x05), "t").data);
        PacketParser twoBytes = new DelimiterParser(bytes(0x7E, 0x7E), bytes(0x7E, 0x7E));
        // Head and tail are both 7E 7E, so four 0x7E bytes are one frame with head and tail not
        // overlapping.
        assertArrayEquals(bytes(0x7E, 0x7E, 0x7E, 0x7E), twoBytes.parse(stream(0x7E, 0x7E, 0x7E, 0x7E), "t").data);
        assertNull(rs485.parse(stream(0x7E, 0x01), "t"));
        assertThrows(IllegalStateException.class, () -> new DelimiterParser(null, bytes(1)));
        assertThrows(IllegalStateException.class, () -> new DelimiterParser(new byte[0], new byte[0]));
    }

    @Test
    public void delimiterParserWithOneDelimiterCutsFromOneMatchToTheNext() {
        PacketParser tailOnly = new DelimiterParser(new byte[0], bytes(0x0A));
        // With only a tail, the text up to the first newline is dropped and the packet runs from
        // there to the next newline, newline included.
        assertArrayEquals("LOCK1\n".getBytes(), tailOnly.parse(new ByteArrayInputStream("OK\nLOCK1\n".getBytes()), "t").data);
        PacketParser headOnly = new DelimiterParser(bytes(0x7E), new byte[0]);
        // With only a head, the packet runs from one 0x7E through the next, and the last 0x7E
        // starts a frame never finished.
        assertArrayEquals(bytes(0x7E, 0x31, 0x32, 0x33, 0x7E), headOnly.parse(stream(0x7E, 0x31, 0x32, 0x33, 0x7E, 0x34, 0x7E), "t").data);
    }

    @Test
    public void readAheadParsersTakeWhatIsThereUpToTheirSize() {
        InputStream in = stream(1, 2, 3, 4, 5);
        PacketParser fixed = new StaticLenParser(3);
        // A fixed size of 3 still returns the shorter remainder 4, 5 instead of waiting, then null
        // at end of stream.
        assertArrayEquals(bytes(1, 2, 3), fixed.parse(in, "t").data);
        assertArrayEquals(bytes(4, 5), fixed.parse(in, "t").data);
        assertNull(fixed.parse(in, "t"));
        PacketParser available = new AvailableBytesParser();
        assertNull(available.parse(stream(), "t"));
        // One parse takes 63 of the 100 available bytes.
        assertArrayEquals(new byte[63], available.parse(new ByteArrayInputStream(new byte[100]), "t").data);
    }
}
