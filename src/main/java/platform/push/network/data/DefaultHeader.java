/*
 * Header for outgoing packets; the constructor fixes version to VERSION, which is 1.
 */
package platform.push.network.data;

/**
 * 发送用的包头：协议版本 1
 */
public class DefaultHeader extends Header {

	public static final short VERSION = 1;

	public DefaultHeader() {
		version = VERSION;
	}
}
