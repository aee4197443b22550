/*
 * Static AES/CBC/PKCS5 helpers built as overload chains: string key and IV become UTF-8 bytes, may
 * be salted, then feed one byte array routine each for encryption and decryption. Text output and
 * input use Base64 with line breaks removed. An empty key or IV is replaced by a fixed text padded
 * to 16 characters with NUL. With useSalt, copies of key and IV have their first 16 bytes replaced
 * by the first 16 bytes of their SHA-256 digest. Failures mostly give null rather than throwing,
 * and decryption must use the same key, IV and useSalt as encryption.
 */
package com.star.pibbledev.utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.java_websocket.util.Base64;

public class CryptoJK {
	/**
	 * Passing null key and IV makes the next overload use its built-in defaults.
	 */
	static public String toEncrypt(String plainText, boolean useSalt, ChiperType chiperType){
		String key = null, iv = null;
		return toEncrypt(plainText, key, iv, useSalt, chiperType);
	}
	static public String toEncrypt(String plainText, String key, String iv, boolean useSalt, ChiperType chiperType){
		if(plainText==null || plainText.length()==0) return null;
		
		if(key == null || key.length()==0)
			key = String.format("%-16s", "YOUR_KEY").replace(" ", "\0");
		byte[] baKey = null;
		try {
			baKey = key.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		if(iv == null || iv.length() == 0)
			iv = String.format("%-16s", "YOUR_IV").replace(" ", "\0");
		byte[] baIv = null;
		try {
			baIv = iv.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return toEncrypt(plainText, baKey, baIv, useSalt, chiperType);
	}
	static public String toEncrypt(String plainText, byte[] baKey, byte[] baIv, boolean useSalt, ChiperType chiperType){
		byte[] baInput = null;
		try {
			baInput = plainText.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] baOutput = toEncrypt(baInput, baKey, baIv, useSalt);
		
		if(baOutput == null) return null;
		// Only Base64 produces text; Hex and any other type return null.
		if(chiperType == ChiperType.Base64){
			// Line breaks that the encoder may insert are removed so the result is one line.
			return Base64.encodeBytes(baOutput).replace("\n", "");
		} else {
			return null;
		}
	}
	static public String toEncrypt(byte[] baInput, byte[] baKey, byte[] baIv, boolean useSalt, ChiperType chiperType){
		byte[] baOutput = toEncrypt(baInput, baKey, baIv, useSalt);
		if(baOutput == null) return null;
		if(chiperType == ChiperType.Base64){
			return Base64.encodeBytes(baOutput).replace("\n", "");
		} else {
			return null;
		}
	}
	
	/**
	 * Returns raw ciphertext bytes; null or empty text gives null.
	 */
	static public byte[] toEncrypt(String plainText, byte[] baKey, byte[] baIv, boolean useSalt) {
		if(plainText==null || plainText.length()==0) return null;
		byte[] baInput = null;
		try {
			baInput = plainText.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return toEncrypt(baInput, baKey, baIv, useSalt);
	}
	static public byte[] toEncrypt(byte[] baInput, byte[] baKey, byte[] baIv, boolean useSalt) {
		// Null or empty input returns null before any key work.
		if(baInput==null || baInput.length==0) return null;
		
		if(useSalt){
			// Clones so the salting below doesn't overwrite the caller's arrays.
			baKey = baKey.clone();
			baIv = baIv.clone();
			MessageDigest SHAmd = null;
			try {
				SHAmd = MessageDigest.getInstance("SHA-256");
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			}
			byte[] baSaltedKey = SHAmd.digest(baKey);
			// Key and IV must be at least 16 bytes here or arraycopy throws; a 32-byte key keeps
			// its last 16 bytes, so it stays 32 bytes, AES-256.
			System.arraycopy(baSaltedKey, 0, baKey, 0, 16); //cut first 16 bytes
			
			byte[] baSaltedIv = SHAmd.digest(baIv);
			System.arraycopy(baSaltedIv, 0, baIv, 0, 16); //cut first 16 bytes
		}
		
		
		Cipher aesCipherForEncryption = null;
		try {
			aesCipherForEncryption = Cipher.getInstance("AES/CBC/PKCS5Padding");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
		
		// Without salt the key must be 16, 24 or 32 bytes and the IV 16, otherwise init fails and
		// null is returned.
		SecretKeySpec keySpecEncrypt = new SecretKeySpec(baKey, "AES");
		
		try {
			aesCipherForEncryption.init(Cipher.ENCRYPT_MODE, keySpecEncrypt, new IvParameterSpec(baIv));
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			return null;
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
			return null;
		}
		
		byte[] baOutput = null;
		try {
			// A block size or padding error is only printed and leaves baOutput null.
			baOutput = aesCipherForEncryption.doFinal(baInput);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		
		return baOutput;
	}

	/**
	 * Uses the same defaults as the matching toEncrypt, so both sides agree when no key or IV is
	 * given.
	 */
	static public byte[] toDecrypt(String chiperText, boolean useSalt, ChiperType chiperType){
		String key = null, iv = null;
		return toDecrypt(chiperText, key, iv, useSalt, chiperType);
	}
	static public byte[] toDecrypt(String chiperText, String key, String iv, boolean useSalt, ChiperType chiperType){
		if(chiperText==null || chiperText.length()==0) return null;
		
		if(key == null || key.length()==0)
			key = String.format("%-16s", "YOUR_KEY").replace(" ", "\0");
		byte[] baKey = null;
		try {
			baKey = key.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		if(iv == null || iv.length() == 0)
			iv = String.format("%-16s", "YOUR_IV").replace(" ", "\0");
		byte[] baIv = null;
		try {
			baIv = iv.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return toDecrypt(chiperText, baKey, baIv, useSalt, chiperType);
	}
	/**
	 * Only Base64 text is decoded; any other type, or undecodable text, returns null.
	 */
	static public byte[] toDecrypt(String chiperText, byte[] baKey, byte[] baIv, boolean useSalt, ChiperType chiperType) {
		byte[] baInput = null;
		if(chiperType == ChiperType.Base64){
			try{
				baInput = Base64.decode(chiperText);
			}catch (Exception e){
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}

		return toDecrypt(baInput, baKey, baIv, useSalt);
	}
	/**
	 * Returns bytes, not a string; callers decode the plaintext themselves, e.g. as UTF-8. Unlike
	 * encryption, there is no empty input check here.
	 */
	static public byte[] toDecrypt(byte[] baInput, byte[] baKey, byte[] baIv, boolean useSalt) {
		if(useSalt){
			baKey = baKey.clone();
			baIv = baIv.clone();
			MessageDigest SHAmd = null;
			try {
				SHAmd = MessageDigest.getInstance("SHA-256");
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			}
			byte[] baSaltedKey = SHAmd.digest(baKey);
			System.arraycopy(baSaltedKey, 0, baKey, 0, 16); //cut first 16 bytes
			
			byte[] baSaltedIv = SHAmd.digest(baIv);
			System.arraycopy(baSaltedIv, 0, baIv, 0, 16); //cut first 16 bytes
		}
		
		Cipher aesCipherForDecryption = null;
		try {
			aesCipherForDecryption = Cipher.getInstance("AES/CBC/PKCS5Padding");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
		
		SecretKeySpec keySpecDecrypt = new SecretKeySpec(baKey, "AES");
		
		try {
			aesCipherForDecryption.init(Cipher.DECRYPT_MODE, keySpecDecrypt, new IvParameterSpec(baIv));
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			return null;
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
			return null;
		}
		
		byte[] baOutput = null;
		try {
			// A wrong key, IV or salt setting usually shows up as bad padding here, and the method
			// then returns null.
			baOutput = aesCipherForDecryption.doFinal(baInput);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		
		return baOutput;
	}
	
	/**
	 * Output format for the text overloads; only Base64 is handled by the methods above.
	 */
	public enum ChiperType {
		Hex,
		Base64
	}
}
