package pl.droidsonroids.gif.transforms;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Frame transform: told when the drawable's bounds change, then asked to draw each frame bitmap
 * into them.
 */
public interface Transform {
	/**
	 * Called before onDraw with the drawable's bounds, and again whenever they change.
	 */
	void onBoundsChange(Rect bounds);

	/**
	 * bitmap is the current frame; the transform decides how it fills the last bounds it was
	 * given.
	 */
	void onDraw(Canvas canvas, Paint paint, Bitmap bitmap);
}
