/*
 * Builds byte data with a two-byte CRC-16 appended. Both checksums run the same bitwise loop from
 * 0xFFFF and differ only in the polynomial and the byte order of the result: the 0xA05A variant
 * puts the high byte first and the Modbus variant puts the low byte first. hexToBytesWithCrc
 * parses each argument as one byte and appends the 0xA05A checksum.
 */
package app.util;

/**
 * 用于添加crc
 */
public class CrcUtils {
    /**
     * 十六进制的字符数据转数组，并添加crc
     */
    public static byte[] hexToBytesWithCrc(String... strHexs) {
        byte[] bytes = new byte[0];
        for (int i = 0; i < strHexs.length; i++) {
            // Each argument is one hex value cast to a byte. "1F" gives 1F, "1FF" keeps only its
            // low byte FF, and non-hex text throws NumberFormatException.
            byte item = (byte) Integer.parseInt(strHexs[i], 16);

            // The array grows by one element per argument, and all earlier bytes are copied each
            // time.
            byte[] temp0 = new byte[bytes.length + 1];

            byte[] temp1 = new byte[1];
            temp1[0] = item;

            System.arraycopy(bytes, 0, temp0, 0, bytes.length);
            System.arraycopy(temp1, 0, temp0, bytes.length, 1);
            bytes = temp0;
        }
        return appendCrc16Alt(bytes);
    }

    /**
     * 添加crc
     */
    public static byte[] appendCrc16Alt(byte[] bytes) {
        byte[] crc16Alt = crc16Alt(bytes);
        byte[] send = new byte[bytes.length + crc16Alt.length];
        System.arraycopy(bytes, 0, send, 0, bytes.length);
        System.arraycopy(crc16Alt, 0, send, bytes.length, crc16Alt.length);
        return send;
    }

    /**
     * 添加crc
     */
    public static byte[] appendCrc16Modbus(byte[] bytes) {
        byte[] crc16Modbus = crc16Modbus(bytes);
        byte[] send = new byte[bytes.length + crc16Modbus.length];
        System.arraycopy(bytes, 0, send, 0, bytes.length);
        System.arraycopy(crc16Modbus, 0, send, bytes.length, crc16Modbus.length);
        return send;
    }

    /**
     * 计算 Alt CRC-16 校验（多项式0xA05A，高字节在前）
     *
     */
    public static byte[] crc16Alt(byte[] data) {
        int crc = 0xFFFF;
        int polynomial = 0xA05A;

        for (byte b : data) {
            // XORs the byte into the low 8 bits, then shifts right eight times, XORing the
            // polynomial whenever the bit shifted out was 1. The value stays within 16 bits.
            crc ^= (b & 0xFF);
            for (int i = 0; i < 8; i++) {
                if ((crc & 0x01) != 0) {
                    crc = (crc >> 1) ^ polynomial;
                } else {
                    crc = crc >> 1;
                }
            }
        }
        // Empty data leaves the start value, giving {FF, FF}.
        return toBytesBigEndian(crc);
    }

    /**
     * 计算 Modbus CRC-16 校验（低字节在前）
     *
     */
    public static byte[] crc16Modbus(byte[] data) {
        int crc = 0xFFFF;
        int polynomial = 0xA001;

        for (byte b : data) {
            crc ^= (b & 0xFF);
            for (int i = 0; i < 8; i++) {
                if ((crc & 0x01) != 0) {
                    crc = (crc >> 1) ^ polynomial;
                } else {
                    crc = crc >> 1;
                }
            }
        }
        // Splits the value low byte first, e.g. 0x1234 gives {34, 12}.
        return toBytesLittleEndian(crc);
    }

    private static byte[] toBytesBigEndian(int crc) {
        return new byte[]{
                (byte) ((crc >> 8) & 0xFF),  // 高字节
                (byte) (crc & 0xFF)          // 低字节
        };
    }

    private static byte[] toBytesLittleEndian(int crc) {
        byte[] bytes = new byte[2];
        bytes[1] = (byte) ((crc >> 8) & 0xFF);  // 高字节
        bytes[0] = (byte) (crc & 0xFF);         // 低字节
        return bytes;
    }


}
