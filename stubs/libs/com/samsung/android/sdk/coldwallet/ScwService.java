/*
 * Stand-in for the Samsung Blockchain Keystore SDK (com.samsung.android.sdk.coldwallet.ScwService), a device
 * keystore. It answers as a device whose keystore holds a wallet seed:
 *  - the seed is the hex value of the system property "scw.seed" when that is set (set it to "" for a device whose
 *    keystore has no wallet yet); otherwise a random 64-byte seed made on first use and kept in the app's
 *    SharedPreferences file "standin_scw_keystore", as the keystore keeps it on the device;
 *  - getSeedHash() gives the hex SHA-256 of the seed, or "" when there is no seed;
 *  - checkForMandatoryAppUpdate reports that no update is needed;
 *  - getExtendedPublicKeyList derives, for each BIP-32 path ("m/44'/60'/0'/0/0"; ' marks a hardened index), the
 *    secp256k1 key pair from the seed (web3j Bip32ECKeyPair) and gives its extended public key: the 33-byte
 *    compressed public key followed by the 32-byte chain code. With no seed or a bad path it calls onFailure;
 *  - signEthTransaction signs an RLP-encoded unsigned Ethereum transaction (web3j) with the key it derives for the
 *    path, and gives the RLP-encoded signed transaction, as a device whose user confirms the signing. With no seed
 *    or a bad path it calls onFailure.
 * Callbacks run on the main thread.
 */
package com.samsung.android.sdk.coldwallet;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.web3j.crypto.Bip32ECKeyPair;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.RawTransaction;
import org.web3j.crypto.TransactionDecoder;
import org.web3j.crypto.TransactionEncoder;
import org.web3j.utils.Numeric;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class ScwService {

    public interface ScwCheckForMandatoryAppUpdateCallback {
        void onMandatoryAppUpdateNeeded(boolean needed);
    }

    /** What the keystore's callbacks share: how a request fails. */
    private interface FailureCallback {
        void onFailure(int errorCode, String errorMessage);
    }

    public interface ScwGetExtendedPublicKeyListCallback extends FailureCallback {
        void onSuccess(List<byte[]> extendedPublicKeyList);
    }

    public interface ScwSignEthTransactionCallback extends FailureCallback {
        void onSuccess(byte[] signedEthTransaction);
    }

    private static final String PREFS = "standin_scw_keystore";
    private static final String KEY_SEED = "seed";
    private static final int SEED_LENGTH = 64;
    private static final int ERROR_NO_WALLET = 1;
    private static final int ERROR_INVALID_HD_PATH = 2;

    private static ScwService instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ScwService() {
    }

    public static synchronized ScwService getInstance() {
        if (instance == null) {
            instance = new ScwService();
        }
        return instance;
    }

    public String getSeedHash() {
        byte[] seed = getSeed();
        if (seed == null) {
            return "";
        }
        try {
            return toHex(MessageDigest.getInstance("SHA-256").digest(seed));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void checkForMandatoryAppUpdate(final ScwCheckForMandatoryAppUpdateCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMandatoryAppUpdateNeeded(false);
            }
        });
    }

    public void getExtendedPublicKeyList(final ScwGetExtendedPublicKeyListCallback callback, final List<String> hdPathList) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] seed = getSeed();
                if (seed == null) {
                    fail(callback, ERROR_NO_WALLET, "The keystore holds no wallet");
                    return;
                }
                Bip32ECKeyPair master = Bip32ECKeyPair.generateKeyPair(seed);
                final List<byte[]> keys = new ArrayList<>();
                for (String hdPath : hdPathList) {
                    int[] path = parsePath(hdPath);
                    if (path == null) {
                        fail(callback, ERROR_INVALID_HD_PATH, "Invalid HD path: " + hdPath);
                        return;
                    }
                    Bip32ECKeyPair child = Bip32ECKeyPair.deriveKeyPair(master, path);
                    byte[] publicKey = child.getPublicKeyPoint().getEncoded(true);
                    byte[] chainCode = child.getChainCode();
                    byte[] extended = new byte[publicKey.length + chainCode.length];
                    System.arraycopy(publicKey, 0, extended, 0, publicKey.length);
                    System.arraycopy(chainCode, 0, extended, publicKey.length, chainCode.length);
                    keys.add(extended);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(keys);
                    }
                });
            }
        }, "scw-keystore").start();
    }

    public void signEthTransaction(final ScwSignEthTransactionCallback callback, final byte[] encodedUnsignedEthTx,
                                   final String hdPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] seed = getSeed();
                if (seed == null) {
                    fail(callback, ERROR_NO_WALLET, "The keystore holds no wallet");
                    return;
                }
                int[] path = parsePath(hdPath);
                if (path == null) {
                    fail(callback, ERROR_INVALID_HD_PATH, "Invalid HD path: " + hdPath);
                    return;
                }
                RawTransaction transaction = TransactionDecoder.decode(Numeric.toHexString(encodedUnsignedEthTx));
                Bip32ECKeyPair key = Bip32ECKeyPair.deriveKeyPair(Bip32ECKeyPair.generateKeyPair(seed), path);
                final byte[] signed = TransactionEncoder.signMessage(transaction, Credentials.create(key));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(signed);
                    }
                });
            }
        }, "scw-keystore").start();
    }

    private void fail(final FailureCallback callback, final int errorCode, final String errorMessage) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(errorCode, errorMessage);
            }
        });
    }

    /** "m/44'/60'/0'/0/0" as BIP-32 child numbers, or null when the path is not of that form. */
    private static int[] parsePath(String hdPath) {
        if (hdPath == null) {
            return null;
        }
        String[] parts = hdPath.trim().split("/");
        if (parts.length == 0 || !parts[0].equals("m")) {
            return null;
        }
        int[] path = new int[parts.length - 1];
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i];
            boolean hardened = part.endsWith("'") || part.endsWith("h") || part.endsWith("H");
            String digits = hardened ? part.substring(0, part.length() - 1) : part;
            try {
                long index = Long.parseLong(digits);
                if (index < 0 || index > Integer.MAX_VALUE) {
                    return null;
                }
                path[i - 1] = (int) index | (hardened ? Bip32ECKeyPair.HARDENED_BIT : 0);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return path;
    }

    /** The keystore's seed, or null when it holds no wallet. */
    private static synchronized byte[] getSeed() {
        String property = System.getProperty("scw.seed");
        if (property != null) {
            return property.isEmpty() ? null : fromHex(property.trim());
        }
        SharedPreferences prefs = ActivityThread.currentApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_SEED, null);
        if (stored == null) {
            byte[] seed = new byte[SEED_LENGTH];
            new SecureRandom().nextBytes(seed);
            stored = toHex(seed);
            prefs.edit().putString(KEY_SEED, stored).apply();
        }
        return fromHex(stored);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    private static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
