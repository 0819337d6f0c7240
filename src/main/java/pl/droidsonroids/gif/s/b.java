package pl.droidsonroids.gif.s;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Frame transform: told when the drawable's bounds change, then asked to draw each frame bitmap
 * into them.
 */
public interface b {
	void a(Rect bounds);

	void a(Canvas canvas, Paint paint, Bitmap bitmap);
}
