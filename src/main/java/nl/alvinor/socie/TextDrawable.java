/*
 * Draws one string in a given typeface, centred in the drawable's bounds. The intrinsic size is
 * the measured text, so views size the drawable to fit it. A single paint serves both drawing and
 * measuring, so colour, alpha and colour filter changes affect everything drawn.
 */
package nl.alvinor.socie;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/** A drawable showing a text (e.g. a FontAwesome icon) centred in a typeface; sized by the text. */
public class TextDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;

    public TextDrawable(String text, Typeface typeface, float textSize) {
        this.text = text;
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        // CENTER alignment makes drawText's x the horizontal middle of the text, so draw can pass
        // the centre of the bounds.
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // Ascent is negative and descent positive, so subtracting their mean centres the glyph box
        // vertically. With ascent -30 and descent 10, (10 - 30) / 2 = -10, so the baseline sits 10
        // px below the centre.
        canvas.drawText(text, b.exactCenterX(), b.exactCenterY() - (paint.descent() + paint.ascent()) / 2, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        // Rounded up so a fractional width never clips the last pixel column.
        return (int) Math.ceil(paint.measureText(text));
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) Math.ceil(paint.descent() - paint.ascent());
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because everything around the glyphs stays transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
