package platform.push;

import java.util.HashMap;

/**
 * 推送连接所需信息的提供者：由接入的 app 在 SvenPush.registerApp 时传入。
 */
public class InfoProvider {

	/**
	 * Null until an app assigns it.
	 */
	public static IInfoProviderInterface provider;

	public interface IInfoProviderInterface {
		/**
		 * 短连接请求的公共参数（参与签名）；须是可序列化的 HashMap，服务端按 HashMap 取出
		 */
		HashMap<String, String> getCommonInfo();

		/**
		 * 短连接请求的协议：http 或 https
		 */
		String getScheme();

		String getHost();

		int getPort();

		String getPath();
	}
}
