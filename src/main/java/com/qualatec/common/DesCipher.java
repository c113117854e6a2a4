/*
 * Converts strings to and from uppercase hex text using DES in CBC mode with PKCS5 padding and a
 * constant key and initial vector. encrypt encodes the text as UTF-8, encrypts it and passes the
 * bytes to bytesToHex. decrypt parses the hex back into bytes by hand, decrypts them with the same
 * key and vector, and decodes the result as UTF-8. The output of encrypt is therefore valid input
 * for decrypt.
 */
package com.qualatec.common;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class DesCipher {

	// 初始向量
	private final static byte[] desIV = { 0x01, 0x02, 0x03, 0x04, 0x05, 0x06,
			0x07, 0x08 };

	// 加密函数
	public static String encrypt(String plainText) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
		//待加密数据
		byte[] inputByte = plainText.getBytes("utf-8");
		// 设置初始向量
		IvParameterSpec iv = new IvParameterSpec(desIV);
		// 设置密钥
		SecretKeySpec keySpec = new SecretKeySpec("CHANGEME".getBytes(), "DES");
		// 加密对象
		Cipher enCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		// 加密模式
		enCipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
			
		// PKCS5 padding makes the ciphertext a whole number of 8-byte blocks, so a 5-byte UTF-8
		// input gives 8 bytes, which become 16 hex characters.
		return bytesToHex(enCipher.doFinal(inputByte));
	}

	public static String decrypt(String hexText) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{

		short[] toarray = null;
		// Characters are read in pairs; an odd final character is ignored because length / 2
		// rounds down.
		toarray = new short[hexText.length() / 2];
		for (int i = 0; i < hexText.length() / 2; i++) {
			toarray[i] = 0;
			int ii = hexText.charAt(i * 2);
			int tmp = 0;
			// The first character of a pair gives the high nibble: digits, A-F and a-f map to
			// 0-15, and any other character leaves 0 before the shift.
			if ((ii >= 48) && (ii <= 57)) {
				tmp = ii - 48;
				toarray[i] = (short) tmp;
			} else if ((ii >= 65) && (ii <= 70)) {
				tmp = ii - 65;
				tmp = tmp + 10;
				toarray[i] = (short) tmp;
			} else if ((ii >= 97) && (ii <= 102)) {
				tmp = ii - 97;
				tmp = tmp + 10;
				toarray[i] = (short) tmp;
			}
			toarray[i] = (short) (toarray[i] << 4);
			ii = hexText.charAt(i * 2 + 1);
			tmp = 0;
			if ((ii >= 48) && (ii <= 57)) {
				tmp = ii - 48;
				toarray[i] = (short) (toarray[i] | tmp);
			} else if ((ii >= 65) && (ii <= 70)) {
				tmp = ii - 65;
				tmp = tmp + 10;
				toarray[i] = (short) (toarray[i] | tmp);
			} else if ((ii >= 97) && (ii <= 102)) {
				tmp = ii - 97;
				tmp = tmp + 10;
				toarray[i] = (short) (toarray[i] | tmp);
			} else {
				// 非十六进制字符时整个字节为0
				toarray[i] = 0;
			}
			
			// Masking to 0-255 and folding values above 127 into negatives rebuilds the signed
			// byte: "C8" gives 200, then 200 - 128 = 72, and 72 | -128 = -56, which as a byte is
			// 0xC8.
			tmp = toarray[i] & 255;

			if (tmp > 127) {
				tmp = tmp - 128;
				tmp = tmp | -128;
				toarray[i] = (byte) tmp;
			} else {
				toarray[i] = (short) tmp;
			}

		}

		byte[] inputByte = new byte[toarray.length];
		for (int i = 0; i < toarray.length; i++) {
			inputByte[i] = (byte) toarray[i];
		}
		
		// 设置初始向量
		IvParameterSpec iv = new IvParameterSpec(desIV);
		// 设置密钥
		SecretKeySpec keySpec = new SecretKeySpec("CHANGEME".getBytes(), "DES");
		// 解密对象
		Cipher deCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		// 解密模式
		deCipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
		// 解密数据
		byte[] retByte = deCipher.doFinal(inputByte);
		return new String(retByte,"utf-8");
	}

	private static String bytesToHex(byte[] b) {
		short tmp = 0;
		short tmp0 = 0;
		short tmp1 = 0;
		String s = new String("");
		char c0 = 0;
		char c1 = 0;
		for (int n = 0; n < b.length; n++) {
			c0 = 0;
			c1 = 0;
			tmp = b[n];
			// Java bytes are signed, so this restores the unsigned value 0-255; for example, -56
			// becomes 72 + 128 = 200.
			if ((tmp & (short) 128) != 0) {
				tmp0 = (short) (tmp & (short) 127);
				tmp = (short) (tmp0 + 128);
			}
			// Splitting 200 gives a high nibble of 12 and a low nibble of 8, which become 'C' (65
			// + n - 10) and '8' (48 + n).
			tmp1 = (short) (tmp & (short) 15);
			tmp = (short) (tmp & (short) 240);
			tmp = (short) (tmp >> 4);
			if ((tmp >= 0) && (tmp <= 9)) {
				c0 = (char) (tmp + 48);
			} else {
				c0 = (char) (tmp + 65 - 10);
			}

			if ((tmp1 >= 0) && (tmp1 <= 9)) {
				c1 = (char) (tmp1 + 48);
			} else {
				c1 = (char) (tmp1 + 65 - 10);
			}
			s = s + c0;
			s = s + c1;
		}
		return (s);
	}
}
