// Declaration only: filled by issue 10 (push).
package platform.push.network;

public class IMHeartBeatManager extends IMManager {
    private static IMHeartBeatManager inst = new IMHeartBeatManager();

    public static IMHeartBeatManager instance() {
        return inst;
    }

    public void onloginNetSuccess() {
    }

    public void onHeartbeatAlerm() {
    }

    public void onMsgServerDisconn() {
    }

    @Override
    public void reset() {
    }

    @Override
    public void doOnStart() {
    }
}
