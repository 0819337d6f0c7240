// Declaration only: filled by issue 10 (push).
package platform.push.network.callback;

public class ListenerQueue {

	public static ListenerQueue instance() {
		return new ListenerQueue();
	}

	public void onStart() {
	}

	public void onDestory() {
	}

	public void push(long seqNo, Packetlistener listener) {
	}

	public Packetlistener pop(long seqNo) {
		return null;
	}
}
