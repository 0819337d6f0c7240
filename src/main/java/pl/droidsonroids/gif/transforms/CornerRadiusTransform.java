/*
 * Draws each frame into the drawable's bounds, with rounded corners or as a plain scaled bitmap
 * when the radius is zero. Rounded drawing uses a BitmapShader that is built on the first draw and
 * then reused. Changing the radius or the bounds drops the cached shader, so the next draw
 * rebuilds it with the new mapping.
 */
package pl.droidsonroids.gif.transforms;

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

public class CornerRadiusTransform implements Transform {
	private float mCornerRadius;
	private final RectF mDstRectF = new RectF();
	private Shader mShader;

	public CornerRadiusTransform(@FloatRange(from = 0) float radius) {
		setCornerRadiusSafely(radius);
	}

	private void setCornerRadiusSafely(@FloatRange(from = 0) float radius) {
		// A negative radius is clamped to zero; an unchanged radius keeps the cached shader.
		radius = Math.max(0f, radius);
		if (radius != mCornerRadius) {
			mCornerRadius = radius;
			mShader = null;
		}
	}

	public void setCornerRadius(@FloatRange(from = 0) float radius) {
		setCornerRadiusSafely(radius);
	}

	@FloatRange(from = 0)
	public float getCornerRadius() {
		return mCornerRadius;
	}

	@Override
	public void onBoundsChange(Rect bounds) {
		mDstRectF.set(bounds);
		mShader = null;
	}

	@NonNull
	public RectF getBounds() {
		// Returns the live rect that draws use, not a copy.
		return mDstRectF;
	}

	@Override
	public void onDraw(Canvas canvas, Paint paint, Bitmap bitmap) {
		if (mCornerRadius == 0f) {
			canvas.drawBitmap(bitmap, null, mDstRectF, paint);
		} else {
			if (mShader == null) {
				mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				Matrix matrix = new Matrix();
				matrix.setTranslate(mDstRectF.left, mDstRectF.top);
				// Maps bitmap pixels onto the bounds. For example, a 100x50 frame drawn into a
				// 200x200 rect at (10,10) is scaled by 2 and 4, then moved to (10,10).
				matrix.preScale(mDstRectF.width() / bitmap.getWidth(), mDstRectF.height() / bitmap.getHeight());
				mShader.setLocalMatrix(matrix);
			}
			paint.setShader(mShader);
			canvas.drawRoundRect(mDstRectF, mCornerRadius, mCornerRadius, paint);
		}
	}
}
