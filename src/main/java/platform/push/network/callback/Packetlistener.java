// Declaration only: filled by issue 10 (push).
package platform.push.network.callback;

public abstract class Packetlistener {

	public Packetlistener(long timeout) {
	}

	public abstract void onSuccess(Object response);

	public abstract void onFaild();

	public abstract void onTimeout();
}
