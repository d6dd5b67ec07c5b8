/*
 * Checks the CRC, hex and date helpers against fixed inputs and their expected outputs, including
 * how each treats malformed input.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.util.hex.HexUtils;

import org.junit.Test;

public class ByteAndTimeUtilsTest {

    @Test
    public void crcsMatchTheirPolynomialsAndByteOrder() {
        byte[] modbus = CrcUtils.appendCrc16Modbus(new byte[]{1, 3, 0, 0, 0, 1});
        // The MODBUS CRC is appended low byte first, as that protocol sends it.
        assertArrayEquals(new byte[]{1, 3, 0, 0, 0, 1, (byte) 0x84, 0x0A}, modbus);
        byte[] alt = CrcUtils.hexToBytesWithCrc("01", "103");
        // The hex helper must give the same four bytes as appendCrc16Alt on 01 03: two data bytes
        // and two CRC bytes.
        assertArrayEquals(CrcUtils.appendCrc16Alt(new byte[]{1, 3}), alt);
        assertEquals(4, alt.length);
    }

    @Test
    public void hexConversionsRoundTrip() {
        byte[] data = {0x0A, (byte) 0xFF, 0x00, 0x10};
        assertEquals("0AFF0010", BytesUtils.bytesToHex(data));
        assertEquals("0A FF 00 10", BytesUtils.toHexWithSpaces(data, 4));
        assertArrayEquals(data, BytesUtils.hexToByteArray("0aff0010"));
        // Only the first four bytes count: 00 00 01 02 is 258, and the fifth byte is ignored.
        assertEquals(258, BytesUtils.bytesToIntBigEndian(new byte[]{0, 0, 1, 2, 9}));
        assertEquals(255, BytesUtils.byteToUnsigned((byte) 0xFF));
        // Odd-length hex gets a leading zero, so ABC becomes 0A BC.
        assertArrayEquals(new byte[]{0x0A, (byte) 0xBC}, HexUtils.hexToBytes("ABC"));
        assertEquals("0A BC ", HexUtils.formatHexBytes(new byte[]{0x0A, (byte) 0xBC}));
        // Range start is inclusive and end exclusive, so 1 to 2 gives only the second byte.
        assertEquals("BC", HexUtils.formatHexRange(new byte[]{0x0A, (byte) 0xBC}, 1, 2));
    }

    @Test
    public void datesShiftAndCompareByDay() {
        // Adding 2 days to January 30 crosses into February.
        assertEquals("2024-02-01", TimeUtil.addDaysToDate("2024-01-30", 2));
        // Input not in year-month-day form gives an empty result instead of throwing.
        assertEquals("", TimeUtil.addDaysToDate("30/01/2024", 2));
        assertEquals("2024-03", TimeUtil.addMonthsToDate("2024-01", 2));
        assertTrue(TimeUtil.isTimeNotBefore("2024-01-30", "2024-01-30", TimeUtil.FORMAT_YMD_DASH));
        assertFalse(TimeUtil.isTimeNotBefore("2024-01-30", "2024-01-29", TimeUtil.FORMAT_YMD_DASH));
        // An unparsable date compares as false.
        assertFalse(TimeUtil.isTimeNotBefore("2024-01-30", "bad", TimeUtil.FORMAT_YMD_DASH));
        assertEquals(TimeUtil.formatDateOffsetDays(1), TimeUtil.addDaysToDate(TimeUtil.formatNow(TimeUtil.FORMAT_YMD_DASH), 1));
    }
}
