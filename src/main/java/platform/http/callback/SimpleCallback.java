package platform.http.callback;

/*
 * 不关心 data 的回调：code 为 0 时回调 onSuccess()
 */
public abstract class SimpleCallback extends HttpCallback<Object> {

    @Override
    public void onSuccess(Object data) {
        // data is dropped, so any payload type is accepted.
        onSuccess();
    }

    public abstract void onSuccess();
}
