package platform.push.util;

import java.util.Map;

import platform.http.Http;

/**
 * 推送请求签名：与 platform.http 的请求签名相同（按 key 排序的 k=v&... 取 MD5）
 */
public class DigestUtil {

	public static String calculateSign(Map<String, String> params) {
		// Delegates so both modules sign the same parameters identically.
		return Http.computeSign(params);
	}
}
