/*
 * Process-wide entry point for push messaging. One lazily created instance owns a single IMClient:
 * registerApp stores the info provider, connects the client with the application context and
 * reports success. Observers added through registerPushListener are attached to that client, and
 * unRegisterApp disconnects with the same context and clears it. The vendor methods register
 * separately with the Flyme, MIUI or igexin SDKs, the first two only on matching systems.
 */
package platform.push;

import android.content.Context;
import android.util.Log;

import com.meizu.cloud.pushsdk.PushManager;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Observer;

import platform.push.service.IMClient;
import platform.push.util.Logger;
import platform.push.util.SystemUtiles;

public class SvenPush {
	public static final String TAG = "push";
	private static final int REQUEST_PERMISSION = 0;
	public static int iconResourceId = R.drawable.icon;
	private static SvenPush instance = null;
	private IMClient mClient = null;
	private Context mContext = null;

	private SvenPush() {
		mClient = new IMClient();
	}

	public static SvenPush getInstance() {

		if (instance == null) {
			instance = new SvenPush();
		}
		return instance;
	}

	public static void setLogLevel(int level) {
		Logger.logLevel = level;
	}

	public void registFlyme(Context context, String appid, String appKey) {
		// On other systems nothing happens, so it can be called unconditionally.
		if (SystemUtiles.isFLYME()) {
			PushManager.register(context, appid, appKey);
		}
	}


	public void registIg(Context context, Class pushService) {
		com.igexin.sdk.PushManager.getInstance().registerPushIntentService(context, pushService);
	}

	public void registMIUI(Context context, String appid, String appKey) {
		if (SystemUtiles.isMIUI()) {
			MiPushClient.registerPush(context, appid, appKey);

			LoggerInterface newLogger = new LoggerInterface() {
				@Override
				public void setTag(String tag) {
					// ignore
				}

				@Override
				public void log(String content, Throwable t) {
					Log.d("push", content, t);
				}

				@Override
				public void log(String content) {
					Log.d("push", content);
				}
			};
			// Sends the MIUI SDK's log lines to logcat under the tag push; the SDK's own tag is
			// dropped.
			com.xiaomi.mipush.sdk.Logger.setLogger(context, newLogger);
		}
	}

	// 连接推送客户端
	public boolean registerApp(Context context, InfoProvider.IInfoProviderInterface infoProvider) {

		InfoProvider.provider = infoProvider;

		// The application context outlives any activity and is the one later passed to disconnect.
		mContext = context.getApplicationContext();

		boolean isConnected = mClient.connect(mContext);

		return isConnected;

	}

	// 观察者模式监听这个推送通道数据的改变消息
	public void registerPushListener(Observer observer) {
		// A null observer is ignored rather than passed to the client.
		if (observer != null)
			mClient.addObserver(observer);
	}

	// 断开推送客户端的连接
	public void unRegisterApp() {
		try {
			// The client is kept after disconnect: the constructor is the only place that creates
			// it, so registerApp binds it again and its listeners stay.
			if (mClient != null) {
				mClient.disconnect(mContext);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mContext = null;
	}

	// 观察者模式 解除监听
	public void unRegisterPushListener(Observer observer) {
		if (observer != null)
			mClient.deleteObserver(observer);
	}

}
