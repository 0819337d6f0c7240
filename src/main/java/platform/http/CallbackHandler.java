/*
 * Moves finished request results onto the thread whose Looper this handler was bound to: dispatch
 * packs a callback and its result into one message, and handleMessage later unpacks it and calls
 * onResult there.
 */
package platform.http;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import platform.http.callback.ResultCallback;
import platform.http.result.Result;

/*
 * 回调处理类
 */
public class CallbackHandler extends Handler {
  public static final int MSG_CALLBACK = 1;

  /**
   * 回调
   */
  public void dispatch(@NonNull ResultCallback callback, @NonNull Result result) {
    // obtainMessage reuses a pooled Message and sendToTarget queues it on this handler, so
    // onResult runs later and never inside dispatch itself.
    obtainMessage(MSG_CALLBACK, new CallbackObject(callback, result)).sendToTarget();
  }

  @Override
  public void handleMessage(Message msg) {
    if (msg.what != MSG_CALLBACK) return;
    final CallbackObject callbackObject = (CallbackObject) msg.obj;
    if (callbackObject == null) {
      throw new RuntimeException("CallbackObject must not be null");
    } else {
      callbackObject.callback.onResult(callbackObject.result);
    }
  }

  private static class CallbackObject {
    @NonNull
    public final ResultCallback callback;
    @NonNull
    public final Result         result;

    public CallbackObject(@NonNull ResultCallback callback, @NonNull Result result) {
      this.callback = callback;
      this.result = result;
    }
  }
}
