/*
 * Encrypts and decrypts text with DES in CBC mode and PKCS5 padding, using a key built from a
 * fixed string and a fixed IV. encrypt turns UTF-8 text into uppercase hex, and decrypt turns hex
 * in either case back into UTF-8 text. AgentUtils uses decrypt on the config asset. Both
 * directions must use the same key and IV, or decryption fails with a padding error.
 */
package com.qualatec.analytics.common;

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

public final class Encryptor {

	/**
	 * Eight bytes, the DES block size; shared by encrypt and decrypt so that each reverses the
	 * other.
	 */
	private static final byte[] iv = { 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08 };

	/**
	 * Padding rounds the input up to a multiple of 8 bytes. A 5-byte UTF-8 input becomes one
	 * 8-byte block, giving 16 hex characters. A 16-byte input gets a whole extra padding block,
	 * giving 48 characters.
	 */
	public static String encrypt(String plainText) throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// 创建要输出的字符串
		String strTmp = plainText;
		String srtiv = "CHANGEME";
		// 将字符串strTmp转为byte数组
		byte[] bytes = strTmp.getBytes("utf-8");
		// 用指定的字节数组构造一个IvParameterSpec对象作为这个算法的参数
		IvParameterSpec zeroIv = new IvParameterSpec(iv);
		// 实例化一个SecretKeySpec
		SecretKeySpec key = new SecretKeySpec(srtiv.getBytes(), "DES");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		// 用密钥初始化Cipher对象
		cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
		// 执行加密操作
		byte encryptedData[] = cipher.doFinal(bytes);

		return bytesToHex(encryptedData);
	}

	public static String decrypt(String encryptedText) throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// 解密时创建的字符数组

		byte[] encryptData = new byte[encryptedText.length() / 2];
		// Decodes two hex characters per byte. An odd trailing character is ignored, since length
		// / 2 rounds down.
		short high4 = 0;
		short value = 0;
		// 将传输的字符串转为对应的字节，例如，将“41”转为0x41
		for (int i = 0; i < (encryptedText.length() / 2); i++) {
			high4 = 0;
			value = 0;

			int highCh = encryptedText.charAt(i * 2);
			int lowCh = encryptedText.charAt(i * 2 + 1);

			if (highCh >= '0' && highCh <= '9') {
				high4 = (short) (highCh - '0');
			} else if (highCh >= 'A' && highCh <= 'F') {
				high4 = (short) (highCh - 'A' + 10);
			} else if (highCh >= 'a' && highCh <= 'f') {
				high4 = (short) (highCh - 'a' + 10);

			} else {
				// A non-hex high character counts as a 0 nibble. A non-hex low character makes the
				// whole byte 0 further down, so "G4" gives 0x04 while "4G" gives 0x00.
				high4 = 0;
			}

			high4 <<= 4;
			if (lowCh >= '0' && lowCh <= '9') {
				value = (short) (high4 | (short) (lowCh - '0'));
			} else if (lowCh >= 'A' && lowCh <= 'F') {
				value = (short) (high4 | (short) (lowCh - 'A' + 10));
			} else if (lowCh >= 'a' && lowCh <= 'f') {
				value = (short) (high4 | (short) (lowCh - 'a' + 10));
			} else {
				value = 0;
			}
			// Values above 127 are stored by subtracting 128 and setting the sign bit. For "C8"
			// (200) this gives 72 | 0x80, the byte -56, the same as casting 200 to byte.
			value = (short) (value & 0xFF);

			if (value <= 127) {
				encryptData[i] = (byte) value;
			} else {
				value = (short) (value - 128);
				byte ch = (byte) value;
				byte high = (byte) (1 << 7);
				encryptData[i] = (byte) (ch | high);
			}

		}

		String srtiv = "CHANGEME";
		// 用指定的字节数组构造一个IvParameterSpec对象作为这个算法的参数
		IvParameterSpec zeroIv = new IvParameterSpec(iv);
		// 实例化一个SecretKeySpec
		SecretKeySpec key = new SecretKeySpec(srtiv.getBytes(), "DES");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		// 用密钥初始化Cipher对象
		cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
		// 执行解密操作
		byte decryptData[] = cipher.doFinal(encryptData);
		// Cipher errors, such as BadPaddingException for data encrypted under another key,
		// propagate to the caller.
		String strDec = new String(decryptData, "utf-8");

		return strDec;
	}

	/**
	 * Encodes each byte as two uppercase hex digits, so the output is twice the input length. A
	 * negative byte is first restored to 128..255 by clearing the sign bit and adding 128. For
	 * example, -56 becomes 72 + 128 = 200, which encodes as "C8".
	 */
	private static String bytesToHex(byte[] data) {
		String ret = new String("");

		for (int i = 0; i < data.length; ++i) {
			char high;
			char low;
			byte ch = data[i];

			short value = 0;
			short high4 = 0;
			short low4 = 0;

			if ((ch & (1 << 7)) != 0) {
				ch = (byte) (ch & ~(1 << 7));
				value = ch;
				value += 128;
			} else
				value = ch;
			low4 = (short) (value & 0x0f);
			high4 = (short) (value & 0xf0);
			high4 = (short) (high4 >> 4);
			if (high4 >= 0 && high4 <= 9) {
				high = (char) (high4 + '0');
			} else {
				high = (char) (high4 + 'A' - 10);
			}
			if (low4 >= 0 && low4 <= 9) {
				low = (char) (low4 + '0');
			} else {
				low = (char) (low4 + 'A' - 10);
			}

			ret = ret + high;
			ret += low;
		}

		return ret;
	}

}
