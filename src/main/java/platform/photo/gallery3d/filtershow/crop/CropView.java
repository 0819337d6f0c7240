package platform.photo.gallery3d.filtershow.crop;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import platform.photo.R;

/**
 * Shows the image fitted into the view with a crop rectangle over it: the area outside is shaded,
 * a corner drag resizes it (keeping the aspect ratio when one is set), a drag inside moves it. The
 * rectangle is kept in image pixels.
 */
public class CropView extends View {

    /**
     * NONE means no gesture is active, MOVE drags the whole rectangle, and RESIZE drags one
     * corner.
     */
    private static final int NONE = 0, MOVE = 1, RESIZE = 2;

    private Bitmap bitmap;
    // aspect ratio width:height, 0 for free
    private int aspectX, aspectY;
    // crop rectangle in image pixels
    private final RectF crop = new RectF();
    // image and crop rectangle in view pixels, for the current draw
    private final RectF imageOnScreen = new RectF();
    private final RectF cropOnScreen = new RectF();

    private final Paint shadowPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Drawable marker;
    private final int markerSize;
    private final float touchTolerance;
    private final float minSide;

    private int touchMode = NONE;
    // fixed corner while resizing and last touch while moving, in image pixels
    private float anchorX, anchorY, lastX, lastY;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = context.getResources();
        shadowPaint.setColor(res.getColor(R.color.crop_shadow_color));
        borderPaint.setColor(res.getColor(R.color.crop_wp_markers));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        marker = res.getDrawable(R.drawable.camera_crop);
        markerSize = res.getDimensionPixelSize(R.dimen.crop_indicator_size);
        touchTolerance = res.getDimension(R.dimen.crop_touch_tolerance);
        minSide = res.getDimension(R.dimen.crop_min_side);
    }

    /**
     * Sets the image; the crop starts as the largest centred rectangle of the aspect ratio.
     */
    public void setup(Bitmap image, int aspectX, int aspectY) {
        bitmap = image;
        // Negative ratio values are treated as 0, which means a free crop.
        this.aspectX = Math.max(aspectX, 0);
        this.aspectY = Math.max(aspectY, 0);
        float w = image.getWidth(), h = image.getHeight();
        if (hasAspect()) {
            // This finds the largest fit. For example, a 4000x3000 image at 1:1 gives scale 3000,
            // so the crop is 3000x3000 starting at x 500.
            float scale = Math.min(w / this.aspectX, h / this.aspectY);
            w = this.aspectX * scale;
            h = this.aspectY * scale;
        }
        crop.set((image.getWidth() - w) / 2, (image.getHeight() - h) / 2,
                (image.getWidth() + w) / 2, (image.getHeight() + h) / 2);
        invalidate();
    }

    /**
     * The crop rectangle in image pixels, rounded and inside the image.
     */
    public Rect getCropRect() {
        Rect r = new Rect();
        crop.round(r);
        // Rounding can push an edge one pixel past the bitmap; intersect clips it back.
        r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return r;
    }

    private boolean hasAspect() {
        return aspectX > 0 && aspectY > 0;
    }

    // screen pixels per image pixel
    private float scale() {
        // Valid only after layoutImage has sized imageOnScreen for the current view.
        return imageOnScreen.width() / bitmap.getWidth();
    }

    private void layoutImage() {
        // This is the fit-inside scale. For example, 4000x3000 in a 1000x1000 view gives s = 0.25,
        // an image of 1000x750, and a top of 125.
        float s = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * s, h = bitmap.getHeight() * s;
        imageOnScreen.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        cropOnScreen.set(imageOnScreen.left + crop.left * s, imageOnScreen.top + crop.top * s,
                imageOnScreen.left + crop.right * s, imageOnScreen.top + crop.bottom * s);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        layoutImage();
        canvas.drawBitmap(bitmap, null, imageOnScreen, null);
        RectF c = cropOnScreen;
        // The full-width bands above and below the crop come first. The side strips cover only the
        // rows between them, so no area is shaded twice.
        canvas.drawRect(imageOnScreen.left, imageOnScreen.top, imageOnScreen.right, c.top, shadowPaint);
        canvas.drawRect(imageOnScreen.left, c.bottom, imageOnScreen.right, imageOnScreen.bottom, shadowPaint);
        canvas.drawRect(imageOnScreen.left, c.top, c.left, c.bottom, shadowPaint);
        canvas.drawRect(c.right, c.top, imageOnScreen.right, c.bottom, shadowPaint);
        canvas.drawRect(c, borderPaint);
        float[] corners = {c.left, c.top, c.right, c.top, c.left, c.bottom, c.right, c.bottom};
        // Each marker is centred on a corner of the crop.
        int half = markerSize / 2;
        for (int i = 0; i < corners.length; i += 2) {
            marker.setBounds((int) corners[i] - half, (int) corners[i + 1] - half,
                    (int) corners[i] + half, (int) corners[i + 1] + half);
            marker.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || getWidth() == 0) {
            return false;
        }
        // Recomputed here so touches map correctly even before the first draw.
        layoutImage();
        float s = scale();
        // touch point in image pixels
        float x = (event.getX() - imageOnScreen.left) / s;
        float y = (event.getY() - imageOnScreen.top) / s;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchMode = NONE;
                // Tolerance and minimum side are in screen pixels; dividing by s converts them to
                // image pixels.
                float tolerance = touchTolerance / s;
                float[] cx = {crop.left, crop.right}, cy = {crop.top, crop.bottom};
                // Corners are tested before the inside, so a touch near a corner resizes instead
                // of moving.
                for (int i = 0; i < 2 && touchMode == NONE; i++) {
                    for (int j = 0; j < 2; j++) {
                        if (Math.abs(x - cx[i]) <= tolerance && Math.abs(y - cy[j]) <= tolerance) {
                            // the opposite corner stays where it is
                            anchorX = cx[1 - i];
                            anchorY = cy[1 - j];
                            touchMode = RESIZE;
                            break;
                        }
                    }
                }
                if (touchMode == NONE && crop.contains(x, y)) {
                    touchMode = MOVE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == MOVE) {
                    // The offset is clamped so the rectangle stays in the image and slides along
                    // an edge.
                    float dx = Math.max(-crop.left, Math.min(x - lastX, bitmap.getWidth() - crop.right));
                    float dy = Math.max(-crop.top, Math.min(y - lastY, bitmap.getHeight() - crop.bottom));
                    crop.offset(dx, dy);
                } else if (touchMode == RESIZE) {
                    resizeTo(x, y, minSide / s);
                }
                invalidate();
                break;
            default:
                // Up, cancel and any other action end the gesture.
                touchMode = NONE;
                break;
        }
        // Updated on every event, so MOVE deltas are measured from the previous event.
        lastX = x;
        lastY = y;
        // Returning false on a down outside the crop stops the rest of that gesture from arriving.
        return touchMode != NONE;
    }

    // moves the dragged corner to (x, y), keeping the anchor, the aspect ratio and the image bounds
    private void resizeTo(float x, float y, float min) {
        // The direction flips when the drag crosses the anchor, so the corner can pass to the
        // other side.
        float dirX = x < anchorX ? -1 : 1, dirY = y < anchorY ? -1 : 1;
        // the room left between the anchor and the image edge in the drag direction
        float roomX = dirX < 0 ? anchorX : bitmap.getWidth() - anchorX;
        float roomY = dirY < 0 ? anchorY : bitmap.getHeight() - anchorY;
        // The size is at least min and at most the room; near an edge, the room wins over min.
        float w = Math.min(Math.max(Math.abs(x - anchorX), min), roomX);
        float h = Math.min(Math.max(Math.abs(y - anchorY), min), roomY);
        if (hasAspect()) {
            // First the smaller side grows to match the ratio, then each side is shrunk to fit its
            // room. For example, 16:9 with w 100 and h 90 gives w 160 and h 90.
            w = Math.max(w, h * aspectX / aspectY);
            h = w * aspectY / aspectX;
            if (h > roomY) {
                h = roomY;
                w = h * aspectX / aspectY;
            }
            if (w > roomX) {
                w = roomX;
                h = w * aspectY / aspectX;
            }
        }
        // Using min and max keeps left <= right and top <= bottom whichever way the drag goes.
        crop.set(Math.min(anchorX, anchorX + dirX * w), Math.min(anchorY, anchorY + dirY * h),
                Math.max(anchorX, anchorX + dirX * w), Math.max(anchorY, anchorY + dirY * h));
    }
}
