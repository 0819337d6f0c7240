/*
 * Tracks requests waiting for a reply, keyed by sequence number. push stores a listener with a
 * deadline, and pop removes and returns it when the reply comes. A daemon timer started by onStart
 * sweeps once a second, removing expired entries and calling onTimeout. onDestory cancels the
 * timer and drops any pending listeners without calling them back.
 */
package platform.push.network.callback;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import platform.push.util.Logger;

/**
 * 等待应答的请求：mid -> 监听者。连接建立后（onStart）每秒检查一次，超时的移除并回调 onTimeout
 */
public class ListenerQueue {

	private static final ListenerQueue inst = new ListenerQueue();

	private Logger logger = Logger.getLogger(ListenerQueue.class);

	private final Map<Long, Item> items = new ConcurrentHashMap<>();

	private Timer timer;

	private static class Item {
		final Packetlistener listener;
		final long deadline;

		Item(Packetlistener listener) {
			this.listener = listener;
			// The deadline is fixed at push time. A 5000 ms timeout pushed at time 1000 expires at
			// 6000, and the one-second sweep may fire it up to a second later.
			this.deadline = System.currentTimeMillis() + listener.getTimeout();
		}
	}

	public static ListenerQueue instance() {
		return inst;
	}

	public synchronized void onStart() {
		// A repeated onStart while the timer exists does nothing, so only one sweep thread ever
		// runs.
		if (timer != null) {
			return;
		}
		timer = new Timer("push-listener-queue", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				checkTimeout();
			}
		}, 1000, 1000);
	}

	public synchronized void onDestory() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		items.clear();
	}

	public void push(long seqNo, Packetlistener listener) {
		if (listener == null) {
			return;
		}
		// Pushing a seqNo that is already present replaces the entry, and the earlier listener is
		// never called back.
		items.put(seqNo, new Item(listener));
	}

	public Packetlistener pop(long seqNo) {
		Item item = items.remove(seqNo);
		return item == null ? null : item.listener;
	}

	private void checkTimeout() {
		long now = System.currentTimeMillis();
		for (Iterator<Map.Entry<Long, Item>> it = items.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry<Long, Item> entry = it.next();
			// onTimeout fires only when this remove succeeds. A reply popped in the meantime
			// therefore wins, and a listener never gets both.
			if (entry.getValue().deadline <= now && items.remove(entry.getKey()) != null) {
				logger.w("packet#timeout, mid:%d", entry.getKey());
				entry.getValue().listener.onTimeout();
			}
		}
	}
}
