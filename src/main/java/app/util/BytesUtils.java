/*
 * Static helpers that convert between bytes, unsigned ints, uppercase hex text and byte lists. The
 * helpers are used for logging and for building byte data.
 */
package app.util;

import java.util.List;

/**
 * 与字节相关管理
 */
public class BytesUtils {
    private static String[] HEX_DIGITS = {"0", "1", "2", "3", "4", "5", "6", "7", "8",
            "9", "A", "B", "C", "D", "E", "F"};
    private final static String SPACE = " ";

    public static String formatByte(Byte item) {
        // For a Byte argument, %x prints the unsigned value, so (byte) -1 gives FF.
        return String.format("%02x", item).toUpperCase();
    }

    /**
     * 每个字节间有一个空格
     */
    public static String toHexWithSpaces(byte[] bytes, int len) {
        StringBuffer result = new StringBuffer();
        int i = 0;
        // Every byte but the last is followed by a space, and the last byte is appended through
        // byteToHex. For example, {0A, FF} with len 2 gives "0A FF". len must be at least 1.
        for (; i < len - 1; i++) {
            int textLow = bytes[i] & 0x0F;
            // The mask removes the sign bits that the shift brings in, so (byte) 0xF0 >> 4 (which
            // is -1) becomes 15.
            int textHigh = (bytes[i] >> 4) & 0X0F;
            result.append(HEX_DIGITS[textHigh]);
            result.append(HEX_DIGITS[textLow]);
            result.append(SPACE);
        }
        result.append(byteToHex(bytes[i]));
        return result.toString();
    }

    /**
     * int型转byte型
     */
    public static byte intToByte(int i) {
        // Keeps only the low 8 bits, e.g. 300 becomes 44.
        return (byte) (i & 0xFF);
    }

    /**
     * byte型转int不带符号位的无符号型
     */
    public static int byteToUnsigned(byte b) {
        return b & 0xFF;
    }

    /**
     * 大端序，最高字节位于索引0
     */
    public static int bytesToIntBigEndian(byte[] b) {
        // Reads only indexes 0 to 3, so b needs at least four bytes. For example, {0, 0, 1, 2}
        // gives 258, and a high byte of 0x80 or more gives a negative int.
        int x = 0;
        for (int i = 0; i < 4; i++) {
            int shift = (4 - 1 - i) * 8;
            x += (b[i] & 0x000000FF) << shift;
        }
        return x;
    }

    public static String bytesToHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        // null gives an empty string rather than an exception.
        if (data == null) {
            return sb.toString();
        }
        for (byte item : data) {
            sb.append(formatByte(item));
        }
        return sb.toString();
    }

    /**
     * byte转成两位十六进制字符
     */
    public static String byteToHex(byte b) {
        return HEX_DIGITS[(b >> 4) & 0x0f] + HEX_DIGITS[b & 0x0f];
    }

    /**
     * 十六进制字符串转成字节数组
     */
    public static byte[] hexToByteArray(String hex) {
        // Expects an even length, with each pair of characters read as one byte: "1aFF" gives {1A,
        // FF}.
        int len = hex.length();
        byte[] ret = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            int intVal = Character.digit(hex.charAt(i), 16) * 16
                    + Character.digit(hex.charAt(i + 1), 16);
            ret[i / 2] = (byte) intVal;
        }
        return ret;
    }

    /**
     * 集合转byte[]
     */
    public static byte[] toByteArray(List<Byte> list) {
        // A null list returns null, not an empty array.
        if (list != null) {
            byte[] buffer = new byte[list.size()];
            int i = 0;
            for (byte b : list) {
                buffer[i++] = b;
            }
            return buffer;
        }
        return null;
    }
}
