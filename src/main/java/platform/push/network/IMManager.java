/*
 * Base for IM managers: start stores a non-null context, throwing on null, then runs the
 * subclass's startup hook.
 */
package platform.push.network;

import android.content.Context;

public abstract class IMManager {
	protected Context ctx;

	public void onStartIMManager(Context ctx) {
		setContext(ctx);
		doOnStart();
	}

	protected void setContext(Context ctx) {
		if (null == ctx)
			throw new RuntimeException("context is null");
		this.ctx = ctx;
	}

	public abstract void reset();

	public abstract void doOnStart();
}
