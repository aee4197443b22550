/*
 * Symmetric AES in CBC mode with PKCS5 padding, keyed by the MD5 digest of a passphrase, with an
 * IV taken from the MD5 of a second string or, without one, from the built-in byte array. The
 * constructor prefers the BouncyCastle provider, falls back to the default one, and throws if
 * neither yields both ciphers. The string methods return Base64 text and give "" on empty input or
 * any failure; the byte array methods give null on failure. Each call re-inits the shared cipher
 * with the same key and IV, so one instance must not run calls from two threads at once.
 */
package com.star.pibbledev.utils;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.java_websocket.util.Base64;

public class Crypto {
	
	public static final String TAG = "pbbCrypto";
	private Cipher eCipher;
	private Cipher dCipher;
	private SecretKey secretKey;
	private String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private String CIPHER_ALGORITHM = "AES";
	/**
	 * IV used when no IV string is given; its 16 bytes match the AES block size that CBC needs.
	 */
	private byte[] rawSecretKey = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
	private IvParameterSpec ivParameterSpec;
	private String MESSAGEDIGEST_ALGORITHM = "MD5";
	
	/**
	 * Builds with the passphrase alone, so the built-in IV bytes are used.
	 */
	public Crypto(String passphrase) {
		this(passphrase, null);
	}
	
	/**
	 * Cipher lookup happens before the key and IV are built, so a missing transformation fails
	 * fast with IllegalStateException.
	 */
	public Crypto(String secString, String secIv) {
		byte[] key = encodeDigest(secString);
		try {
			eCipher = Cipher.getInstance(CIPHER_TRANSFORMATION, "BC");//BouncyCastle provider
			dCipher = Cipher.getInstance(CIPHER_TRANSFORMATION, "BC");//BouncyCastle provider
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "[Crypto] No such algorithm " + CIPHER_ALGORITHM, e);
			
		} catch (NoSuchPaddingException e) {
			Log.e(TAG, "[Crypto] No such padding PKCS5", e);
		} catch (NoSuchProviderException e) {
			Log.e(TAG, "[Crypto] No such provider", e);
			
			// Only a missing provider leads to this retry with the platform default provider;
			// other lookup failures leave the ciphers null and reach the throw below.
			try {
				eCipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
				dCipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
			} catch (NoSuchAlgorithmException e1) {
				Log.e(TAG, "[Crypto] 2)No such algorithm " + CIPHER_ALGORITHM, e);
			} catch (NoSuchPaddingException e1) {
				Log.e(TAG, "[Crypto] 2)No such padding PKCS5", e);
			}
			
		} catch (Exception e) {
			Log.e(TAG, "[Crypto] Crypto Exception!", e);
		}
		if (eCipher == null || dCipher == null) {
			throw new IllegalStateException("[Crypto] Cipher " + CIPHER_TRANSFORMATION + " unavailable");
		}
		secretKey = new SecretKeySpec(key, CIPHER_ALGORITHM);
		
		// An empty IV string counts as absent, so "" keeps the built-in IV.
		if (secIv != null && secIv.length() > 0) {
			rawSecretKey = encodeDigest(secIv);
		}
		ivParameterSpec = new IvParameterSpec(rawSecretKey);
		
	}
	
	/**
	 * MD5 yields 16 bytes, which is both an AES-128 key and a full IV; the text is turned to bytes
	 * in the platform default charset, so a non-ASCII passphrase gives a key that depends on that
	 * charset.
	 */
	private byte[] encodeDigest(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance(MESSAGEDIGEST_ALGORITHM);
			return md.digest(text.getBytes());
			
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "No such algorithm " + MESSAGEDIGEST_ALGORITHM, e);
		}
		return null;
	}
	
	/**
	 * For example "hi" is 2 bytes, padded to one 16-byte block, and its Base64 form is 24
	 * characters; null or empty input returns "" without touching the cipher.
	 */
	public String encrypt(String text) {
		if (text == null || text.length() <= 0) return "";
		try {
			eCipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
		} catch (InvalidKeyException e) {
			Log.e(TAG, "[Crypto] Invalid key", e);
			return "";
		} catch (InvalidAlgorithmParameterException e) {
			Log.e(TAG, "[Crypto] Invalid algorithm " + CIPHER_ALGORITHM, e);
			return "";
		} catch (Exception e) {
			Log.e(TAG, "[Crypto] Encrypt Exception!", e);
			return "";
		}
		
		byte[] decryptedText = null;
		try {
			decryptedText = eCipher.doFinal(text.getBytes("UTF-8"));
		} catch (IllegalBlockSizeException e) {
			Log.e(TAG, "[Crypto] Illegal block size", e);
			return "";
		} catch (BadPaddingException e) {
			Log.e(TAG, "[Crypto] Bad padding", e);
			return "";
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "[Crypto] UnsupportedEncodingException Exception!", e);
			return "";
		} catch (Exception e) {
			Log.e(TAG, "[Crypto] Encrypt Exception!", e);
			return "";
		}
		
		return Base64.encodeBytes(decryptedText);
	}
	
	/**
	 * Any failure, including a wrong key or IV showing up as bad padding, returns "", the same
	 * value as for empty input, so callers can't tell the two apart.
	 */
	public String decrypt(String str) {
		if (str == null || str.length() <= 0) return "";
		try {
			dCipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
		} catch (InvalidKeyException e) {
			Log.e(TAG, "[Crypto] Invalid key", e);
			return "";
		} catch (InvalidAlgorithmParameterException e) {
			Log.e(TAG, "[Crypto] Invalid algorithm " + CIPHER_ALGORITHM, e);
			return "";
		} catch (Exception e) {
			Log.e(TAG, "[Crypto] Decrypt Exception!", e);
			return "";
		}
		
		byte[] decode = null;
		try {
			// The input must be Base64 of a whole number of 16-byte blocks, otherwise doFinal
			// throws and "" is returned.
			decode = Base64.decode(str);
			
			byte[] decryptedText = dCipher.doFinal(decode);
			
			return new String(decryptedText, "UTF-8");
		} catch (IllegalBlockSizeException e) {
			Log.e(TAG, "[Crypto] Illegal block size", e);
			return "";
		} catch (BadPaddingException e) {
			Log.e(TAG, "[Crypto] Bad padding", e);
			return "";
		} catch (Exception e) {
			Log.e(TAG, "[Crypto] Decrypt Exception!", e);
			return "";
		}
	}
	
	/**
	 * Unlike the string version there is no empty check: an empty buffer still yields one 16-byte
	 * block of padding.
	 */
	public byte[] encrypt(byte[] buffer) {
		
		try {
			eCipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
		} catch (InvalidKeyException e) {
			Log.e(TAG, "[Crypto] Invalid key", e);
			return null;
		} catch (InvalidAlgorithmParameterException e) {
			Log.e(TAG, "[Crypto] Invalid algorithm " + CIPHER_ALGORITHM, e);
			return null;
		} catch (Exception e) {
			Log.e(TAG, "[Crypto] Encrypt Exception!", e);
			return null;
		}
		
		byte[] decryptedText = null;
		try {
			decryptedText = eCipher.doFinal(buffer);
		} catch (IllegalBlockSizeException e) {
			Log.e(TAG, "[Crypto] Illegal block size", e);
			return null;
		} catch (BadPaddingException e) {
			Log.e(TAG, "[Crypto] Bad padding", e);
			return null;
		} catch (Exception e) {
			Log.e(TAG, "[Crypto] Encrypt Exception!", e);
			return null;
		}
		return decryptedText;
	}
	
	/**
	 * Returns the raw plaintext bytes, or null when init or doFinal fails, e.g. for a length that
	 * is not a multiple of 16.
	 */
	public byte[] decrypt(byte[] buffer) {
		
		try {
			dCipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
		} catch (InvalidKeyException e) {
			Log.e(TAG, "[Crypto] Invalid key", e);
			return null;
		} catch (InvalidAlgorithmParameterException e) {
			Log.e(TAG, "[Crypto] Invalid algorithm " + CIPHER_ALGORITHM, e);
			return null;
		} catch (Exception e) {
			Log.e(TAG, "[Crypto] Decrypt Exception!", e);
			return null;
		}
		
		try {
			byte[] decryptedText = dCipher.doFinal(buffer);
			return decryptedText;
		} catch (IllegalBlockSizeException e) {
			Log.e(TAG, "[Crypto] Illegal block size", e);
			return null;
		} catch (BadPaddingException e) {
			Log.e(TAG, "[Crypto]Bad padding", e);
			return null;
		} catch (Exception e) {
			Log.e(TAG, "[Crypto] Decrypt Exception!", e);
			return null;
		}
	}
}
