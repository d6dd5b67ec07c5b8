/*
 * Helpers that parse hex text into an int, a byte or a byte array, and format bytes as uppercase
 * two-digit hex.
 */
package app.util.hex;

public class HexUtils {
    /**
     * Returns 1 for an odd value and 0 for an even one; hexToBytes uses it as a parity test.
     */
    public static int lowestBit(int value) {
        return value & 1;
    }

    public static int parseHexInt(String hexString) {
        return Integer.parseInt(hexString, 16);
    }

    public static byte parseHexByte(String hexString) {
        // The cast keeps the low 8 bits, so "FF" gives -1.
        return (byte) parseHexInt(hexString);
    }


    /**
     * 格式化
     */
    public static String formatHexByte(Byte item) {
        return String.format("%02x", item).toUpperCase();
    }

    public static String formatHexBytes(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int index = 0; index < bytes.length; index++) {
            sb.append(formatHexByte(bytes[index]));
            // Every byte, including the last, is followed by a space: {01, AB} gives "01 AB ".
            sb.append(" ");
        }
        return sb.toString();
    }

    public static String formatHexRange(byte[] bytes, int start, int end) {
        StringBuilder sb = new StringBuilder();
        // Covers start up to but not including end, with no separators.
        for (int index = start; index < end; index++) {
            sb.append(formatHexByte(bytes[index]));
        }
        return sb.toString();
    }


    public static byte[] hexToBytes(String hex) {
        int len = hex.length();
        int rem = lowestBit(len);
        byte[] data;
        // An odd length gets a leading "0", so the first digit forms a byte on its own: "ABC"
        // becomes "0ABC", giving {0A, BC}.
        if (rem == 1) {
            data = new byte[++len / 2];
            hex = "0" + hex;
        } else {
            data = new byte[len / 2];
        }
        for (int i = 0, j = 0; j < len; j += 2, i++) {
            String hexStr = hex.substring(j, j + 2);
            byte hexByte = parseHexByte(hexStr);
            data[i] = hexByte;
        }
        return data;
    }

}
