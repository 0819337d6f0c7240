package pl.droidsonroids.gif.s;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

public class a implements b {
	private float a;
	private final RectF c = new RectF();
	private Shader b;

	/**
	 * Negative radii are clamped to 0; a change of radius drops the cached shader so the next draw
	 * rebuilds it.
	 */
	public a(@FloatRange(from = 0) float radius) {
		b(radius);
	}

	private void b(@FloatRange(from = 0) float radius) {
		radius = Math.max(0f, radius);
		if (radius != a) {
			a = radius;
			b = null;
		}
	}

	public void a(@FloatRange(from = 0) float radius) {
		b(radius);
	}

	@FloatRange(from = 0)
	public float b() {
		return a;
	}

	@Override
	public void a(Rect bounds) {
		// New bounds invalidate the shader, whose matrix was built from the old rectangle.
		c.set(bounds);
		b = null;
	}

	@NonNull
	public RectF a() {
		return c;
	}

	@Override
	public void a(Canvas canvas, Paint paint, Bitmap bitmap) {
		// With a zero radius the bitmap is stretched into the bounds directly and no shader is
		// used.
		if (a == 0f) {
			canvas.drawBitmap(bitmap, null, c, paint);
		} else {
			if (b == null) {
				b = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				Matrix matrix = new Matrix();
				matrix.setTranslate(c.left, c.top);
				// Scale maps bitmap pixels onto the bounds, e.g. a 50x50 bitmap in a 100x200 rect
				// scales by 2 and 4.
				matrix.preScale(c.width() / bitmap.getWidth(), c.height() / bitmap.getHeight());
				b.setLocalMatrix(matrix);
			}
			paint.setShader(b);
			canvas.drawRoundRect(c, a, a, paint);
		}
	}
}
