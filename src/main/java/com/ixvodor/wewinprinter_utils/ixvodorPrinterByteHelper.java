/*
 * Converts between ints, hex text and byte arrays: Integer2HexString gives even-length uppercase
 * hex, and HexString2Bytes splits hex into big-endian bytes two digits at a time through
 * HexStringUnite2Bytes. toHexString hex-encodes the GBK bytes of a text.
 */
package com.ixvodor.wewinprinter_utils;

import java.nio.charset.Charset;

/**
 * 字节与十六进制字符串转换工具
 */
public final class ixvodorPrinterByteHelper {

    private ixvodorPrinterByteHelper() {
    }

    /**
     * 整数转十六进制字符串，补零到偶数位（最短）：6→"06"，300→"012C"
     */
    public static String Integer2HexString(int value) {
        // A negative value comes out as its 32-bit two's complement, so -1 gives "FFFFFFFF", which
        // is already even; 0 gives "0", padded to "00".
        String hex = Integer.toHexString(value).toUpperCase();
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        return hex;
    }

    /**
     * 十六进制字符串转字节数组（高位在前，每两位一个字节）："012C"→{0x01,0x2C}
     */
    public static byte[] HexString2Bytes(String hexString) {
        if (hexString == null) {
            return new byte[0];
        }
        // An odd length gets a leading zero, so "FFF" is read as "0FFF" and gives {0x0F, 0xFF}; an
        // empty string gives an empty array.
        String hex = hexString.length() % 2 != 0 ? "0" + hexString : hexString;
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = HexStringUnite2Bytes(hex.charAt(i * 2), hex.charAt(i * 2 + 1));
        }
        return bytes;
    }

    /**
     * 两个十六进制字符合成一个字节：('A','B')→0xAB
     */
    public static byte HexStringUnite2Bytes(char high, char low) {
        // Character.digit accepts both cases, so ('a','b') also gives 0xAB.
        return (byte) ((Character.digit(high, 16) << 4) | Character.digit(low, 16));
    }

    /**
     * 文本按字节转十六进制字符串，每字节两位："AB"→"4142"
     */
    public static String toHexString(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : text.getBytes(Charset.forName("GBK"))) {
            // The mask turns a signed byte such as -42 into 214, so it prints as "D6" and not as a
            // sign-extended int.
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }
}
