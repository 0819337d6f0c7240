/*
 * Binds to IMService and relays its pushes to registered observers. connect starts the binding,
 * and once the binder arrives the client sends a 1001 message carrying InfoProvider's connection
 * settings and its own reply Messenger. The service later answers with 1002 messages, which
 * ClientHandler unwraps and passes through a private Observable to every Observer. serverMessenger
 * and serviceConnected record whether that handshake went through, and both are cleared when the
 * send fails or the service disconnects.
 */
package platform.push.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

import platform.push.InfoProvider;
import platform.push.protobuf.im.common.ChannelType;
import platform.push.util.Logger;

/**
 * 推送服务的客户端类。负责绑定/解绑到推送服务端
 */
public class IMClient {

	protected static Logger logger = Logger.getLogger(IMClient.class);
	/**
	 * Holds a Messenger only between a successful onServiceConnected and the next disconnect or
	 * failed send, and is null otherwise.
	 */
	Messenger serverMessenger;
	/**
	 * Becomes true only after the 1001 registration message was sent without a RemoteException.
	 */
	boolean serviceConnected;

	private PushObservable pushObservable = new PushObservable();


	private class PushObservable extends Observable {
		/**
		 * Observable only notifies after setChanged, so without it observers would receive
		 * nothing; each observer gets the whole Bundle from the service as the payload.
		 */
		public void notifyPush(Object payload) {
			this.setChanged();
			this.notifyObservers(payload);
		}
	}

	/**
	 * 对于外部的类，只要实现Observer接口即可订阅到推送事件
	 */
	public void addObserver(Observer obs) {
		this.pushObservable.addObserver(obs);
	}

	protected boolean bindService(Context context) {
		logger.d("im#bindService");
		Intent intent = new Intent();
		intent.setClass(context, IMService.class);
		// On false no connection callbacks follow, so no registration is sent and no pushes
		// arrive.
		if (!context.bindService(intent, imServiceConnection, Context.BIND_AUTO_CREATE)) {
			logger.e("im#bindService(imService) failed");
			return false;
		}
		logger.i("im#bindService(imService) ok");
		return true;
	}

	/**
	 * 连接到推送服务
	 */
	public boolean connect(Context context) {
		return  bindService(context);
	}

	public void deleteObserver(Observer obs) {
		this.pushObservable.deleteObserver(obs);
	}

	/**
	 * 断开与推送服务的连接
	 */
	public void disconnect(Context context) {
		logger.d("im#disconnect");
		this.unbindService(context);
	}

	protected void unbindService(Context context) {
		try {
			// Unbinding a connection that is not currently bound throws IllegalArgumentException,
			// for example disconnect without a prior successful connect; it is logged and ignored.
			context.unbindService(imServiceConnection);
		} catch (IllegalArgumentException e) {
			logger.w("im#got exception becuase of unmatched bind/unbind, we sould place to onStop next version.e:%s", e.getMessage());
		}
		
		logger.i("unbindservice ok");
	}

	private ServiceConnection imServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {

			logger.i("im#onService(imService)Connected");
			serverMessenger = new Messenger(service);
			Message msg = Message.obtain();
			msg.what = 1001;
			// The service stores replyTo and sends all later 1002 messages to it.
			msg.replyTo = clientMessenger;

			Bundle b = new Bundle();
			// These keys must match the ones IMService.InnerHandler reads, and
			// InfoProvider.provider must be set before the binding completes.
			b.putSerializable("commonInfo", InfoProvider.provider.getCommonInfo());
			b.putString("scheme", InfoProvider.provider.getScheme());
			b.putString("host", InfoProvider.provider.getHost());
			b.putInt("port", InfoProvider.provider.getPort());
			b.putString("path", InfoProvider.provider.getPath());
			msg.obj = b;
			try {
				logger.i("begin send");
				serverMessenger.send(msg);
				logger.i("after send");
			} catch (RemoteException e) {
				logger.e("im#send imService failed");
				serverMessenger = null;
				serviceConnected = false;
				return;
			}
			logger.d("im#get imService ok");
			serviceConnected = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			logger.i("onService(imService)Disconnected");
			serverMessenger = null;
			serviceConnected = false;
		}

	};

	/**
	 * The Handler attaches to the looper of the thread that constructs IMClient, so 1002 messages
	 * are handled on that thread.
	 */
	Handler handler = new ClientHandler(this);
	Messenger clientMessenger = new Messenger(handler);

	public static class ClientHandler extends Handler {

		/**
		 * The service holds this handler through the Messenger, and the weak reference keeps that
		 * from pinning the IMClient in memory.
		 */
		WeakReference<IMClient> ref;

		public ClientHandler(IMClient cli) {
			this.ref = new WeakReference<IMClient>(cli);
		}

		@Override
		public void handleMessage(Message msg) {
			IMClient cli = this.ref.get();

			if (msg.what == 1002) //service to client
			{
				Bundle b = (Bundle) msg.obj;
				ChannelType type = (ChannelType) b.getSerializable("bundle_channel_type");
				com.squareup.wire.Message obj = (com.squareup.wire.Message) b.getSerializable("bundle_channel_msg");


				// If the client has been collected the push is only logged.
				if (cli != null && cli.pushObservable != null) {
					cli.pushObservable.notifyPush(b);
				}
				
				logger.i("server to client: " + obj);
			}
		}

	}

}
