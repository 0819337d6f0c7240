/*
 * An ImageSpan that centres its drawable vertically on the line. getSize reshapes the line's font
 * metrics so the drawable's height sits around the font's midline. draw then places the drawable
 * halfway between the line's top and bottom.
 */
package platform.face;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class EmojiImageSpan extends ImageSpan {

	public EmojiImageSpan(Drawable drawable) {
		super(drawable);
	}


	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		Drawable drawable = getDrawable();
		canvas.save();
        // Example: with top 0, bottom 40 and a drawable 24 high, (40 - 24) / 2 + 0 = 8, so the
        // image covers 8 to 32.
        int transY = ((bottom - top) - drawable.getBounds().bottom) / 2 + top;
        canvas.translate(x, transY);
	    drawable.draw(canvas);
	    canvas.restore();
	}

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        Rect bounds = drawable.getBounds();
        // A null fm means the caller only wants the width, so the metrics are left alone.
        if (fm != null) {
            Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
            int fontHeight = fontMetricsInt.descent - fontMetricsInt.ascent;
            int drHeight = bounds.bottom - bounds.top;
            // Example: with ascent -30 and descent 8, the font is 38 high and centerY is -11. A
            // 24-high drawable then sets ascent to -23 and bottom to 1.
            int centerY = fontMetricsInt.ascent + fontHeight / 2;

            fm.ascent = centerY - drHeight / 2;
            fm.top = fm.ascent;
            fm.bottom = centerY + drHeight / 2;
            fm.descent = fm.bottom;
        }
        // The advance width is bounds.right, which equals the drawable's width only because its
        // bounds start at x 0.
        return bounds.right;
    }

}
