/*
 * Holds the API base URL, the WeChat app credentials and the time-based signature that signed
 * POSTs send, such as comment likes and new comments.
 */
package com.welrotix.googgossip.commom;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 接口地址、签名和微信分享的配置
 */
public class Config {
	/** 接口地址：本机上的替身服务器 */
	public static final String API = "http://localhost:8080/api/";

	/** 微信开放平台的 appId 和 appSecret：占位值，不是真实的 key */
	public static final String appId = "wx_placeholder_app_id";
	public static final String appSecret = "wx_placeholder_app_secret";

	/** 签名用的 key */
	private static final String SIGN_KEY = "welrotix_googgossip_sign";

	/**
	 * 签名：time（秒）的十进制串接上 key 后的 MD5，小写十六进制
	 */
	public static String getSign(long time) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5")
					.digest((time + SIGN_KEY).getBytes(StandardCharsets.UTF_8));
			// BigInteger with signum 1 reads the 16 digest bytes as a non-negative number. %032x
			// pads the result to 32 hex digits, so leading zero bytes are kept. For example, time
			// 5 hashes the string "5" followed by the key.
			return String.format("%032x", new BigInteger(1, md5));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
