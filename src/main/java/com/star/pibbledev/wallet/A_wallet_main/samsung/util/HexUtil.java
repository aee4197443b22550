/*
 * Formats bytes as two lowercase hex digits each, optionally prefixed with "0x".
 */
package com.star.pibbledev.wallet.A_wallet_main.samsung.util;

public class HexUtil {
    public static String toHexString(byte[] input, int offset, int length, boolean withHeader) {
        StringBuilder builder = new StringBuilder();
        if (withHeader) {
            builder.append("0x");
        }
        for (int i = offset; i < offset + length; i++) {
            // Masking with 0xff keeps negative bytes positive, so -1 gives "ff".
            builder.append(String.format("%02x", input[i] & 0xff));
        }
        return builder.toString();
    }

    public static String toHexString(byte[] input) {
        return toHexString(input,0,input.length,true);
    }
}
