/*
 * Encrypts and decrypts strings with the JCE "DESede" cipher, using a key supplied as Base64 text,
 * or the default constant when none is passed. Cipher text is carried as Base64. ConnectHelper
 * uses the default-key pair for request bodies and for replies, so the server must use the same
 * key and transformation. Null or empty input returns null before any key handling.
 */
package com.solrovel.helper;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SymmetricMethod {
	
	/**
	 * Kept as Base64 text and decoded to raw key bytes on every call. The decoded length must suit
	 * a DESede key, or init throws InvalidKeyException.
	 */
	private final static String DEFAULT_KEY = "GulVbKJyHPCD4YfLj6OYlvI7juRzJMWR";//默认密钥
	
	/**
	 * Only the algorithm name is given, so the provider's default mode and padding apply to both
	 * directions. Padding lets text of any length be encrypted.
	 */
	private static final String ALGORITHM = "DESede";//加密算法的名称
	

	/**
	 * 使用默认key对字符串加密
	 * @param str
	 * @return
	 * @throws Exception
	 */
	public static String encryptString(String str) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
		return encryptString(DEFAULT_KEY, str);
	}

	/**
	 * 使用指定的key对字符串加密
	 * @param key
	 * @param text
	 * @return
	 * @throws Exception
	 */
	public static String encryptString(String key, String text) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		// Base64解码后的原始key数据
		byte[] key24 = Base64.decode(key, 0);
		// 使用key24生成DESede密钥
		SecretKey deskey = new SecretKeySpec(key24, ALGORITHM);
	       //生成密码器
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		// 用密钥初始化Cipher对象
		cipher.init(Cipher.ENCRYPT_MODE, deskey);//Cipher.ENCRYPT_MODE：表加密状态模式
		// 待处理数据
		byte[] data = text.getBytes();
		// 正式执行加密操作
		byte[] result = cipher.doFinal(data);//加密开始
		// 输出加密后的字符
		return Base64.encodeToString(result, 0).trim();
	}

	/**
	 * 使用默认key对字符串进行解密
	 * @param str
	 * @return
	 * @throws Exception
	 */
	public static String decryptString(String str) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
		return decryptString(DEFAULT_KEY, str);
	}
	
	
	/**
	 * 使用指定的key对字符串进行解密
	 * @param key 解密所用的密钥
	 * @param text 字符串
	 * @return 解密后的字符串，如果字符串为空，返回null
	 * @throws Exception
	 */
	public static String decryptString(String key, String text) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		// Base64解码后的原始key数据
		byte[] key24 = Base64.decode(key, 0);
		// 使用key24生成DESede密钥
		SecretKey deskey = new SecretKeySpec(key24, ALGORITHM);
		// 生成密码器
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		// 用密钥初始化Cipher对象,Cipher.DECRYPT_MODE：表解密状态模式
		cipher.init(Cipher.DECRYPT_MODE, deskey);
		// 待处理数据
		byte[] data = Base64.decode(text, 0);
		// 正式执行解密操作
		byte[] result = cipher.doFinal(data);

		// The decrypted bytes are always read as UTF-8, whatever the platform's default charset
		// is.
		return new String(result, "UTF-8");
	}
}
