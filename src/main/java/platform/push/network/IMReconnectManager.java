// Declaration only: filled by issue 10 (push).
package platform.push.network;

import android.content.Intent;

public class IMReconnectManager extends IMManager {
    private static IMReconnectManager inst = new IMReconnectManager();

    public static IMReconnectManager instance() {
        return inst;
    }

    public void start() {
    }

    public void onLoginSuccess() {
    }

    public void onAction(Intent intent) {
    }

    @Override
    public void reset() {
    }

    @Override
    public void doOnStart() {
    }
}
