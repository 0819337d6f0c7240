/*
 * Forwards hashing to platform.http's DigestUtil.encode, so both modules give identical digests.
 */
package platform.push.util;

import platform.http.util.DigestUtil;

/**
 * 字符串 MD5（UTF-8，小写十六进制）
 */
public class Md5Utils {

	public static String encode(String text) {
		return DigestUtil.encode(text);
	}
}
