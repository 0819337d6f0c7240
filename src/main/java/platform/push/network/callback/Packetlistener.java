/*
 * Base for one request's callback. It carries the timeout in milliseconds that ListenerQueue adds
 * to the push time to set the deadline.
 */
package platform.push.network.callback;

/**
 * 一个请求的应答回调：收到同 mid 的应答、发送失败或超时（毫秒）三者之一
 */
public abstract class Packetlistener {

	private final long timeout;

	public Packetlistener(long timeout) {
		this.timeout = timeout;
	}

	public long getTimeout() {
		return timeout;
	}

	public abstract void onSuccess(Object response);

	public abstract void onFaild();

	public abstract void onTimeout();
}
