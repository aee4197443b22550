package com.star.pibbledev.services.global;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.math.ec.ECPoint;

import java.util.Arrays;

/**
 * Ethereum key helpers.
 */
public class ETHUtil {
    private static final X9ECParameters CURVE = CustomNamedCurves.getByName("secp256k1");

    /**
     * Turns a 33-byte compressed secp256k1 public key (02/03 prefix + X) into the 64-byte raw
     * form X || Y that web3j's Keys.getAddress(byte[]) hashes. Returns null when the input is not
     * a valid compressed point.
     */
    public static byte[] decompressCompressedKey(byte[] compressedKey) {
        if (compressedKey == null || compressedKey.length != 33) {
            return null;
        }
        try {
            ECPoint point = CURVE.getCurve().decodePoint(compressedKey);
            byte[] uncompressed = point.getEncoded(false); // 0x04 || X || Y, 65 bytes
            return Arrays.copyOfRange(uncompressed, 1, uncompressed.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
