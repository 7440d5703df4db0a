package com.ralnoria.usersysclient;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

// AES-256 in CBC mode with a zero IV and zero padding. The key is the UTF-8 text of the password
// secret, padded with zeros (or cut) to 32 bytes, so a trailing "\n" of the secret is part of it.
public class AESPlus {

	private static Cipher cipher(int mode, String key) throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, InvalidAlgorithmParameterException {
		byte[] k = Arrays.copyOf(key.getBytes(java.nio.charset.StandardCharsets.UTF_8), 32);
		Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
		c.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(new byte[16]));
		return c;
	}

	// data is zero-padded to whole 16-byte blocks
	public static byte[] encrypt(String key, byte[] data) throws Exception {
		return cipher(Cipher.ENCRYPT_MODE, key).doFinal(Arrays.copyOf(data, (data.length + 15) / 16 * 16));
	}

	// b64Data is the Base64 text of the cipher text; the zero padding is dropped from the plain text
	public static String decrypt(String key, String b64Data) throws NoSuchAlgorithmException, InvalidKeyException,
			NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		byte[] plain = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(b64Data, Base64.DEFAULT));
		int n = plain.length;
		while (n > 0 && plain[n - 1] == 0) {
			n--;
		}
		return new String(plain, 0, n, java.nio.charset.StandardCharsets.UTF_8);
	}
}
