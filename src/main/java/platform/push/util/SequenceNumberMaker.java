/*
 * Process-wide counter for request sequence numbers. make() increments atomically, so concurrent
 * callers get distinct values starting at 1.
 */
package platform.push.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 请求序号（Msg.mid）生成器：进程内递增且唯一，应答按它找回监听者
 */
public class SequenceNumberMaker {

	private static final SequenceNumberMaker inst = new SequenceNumberMaker();

	private final AtomicLong seq = new AtomicLong();

	public static SequenceNumberMaker getInstance() {
		return inst;
	}

	public long make() {
		return seq.incrementAndGet();
	}
}
