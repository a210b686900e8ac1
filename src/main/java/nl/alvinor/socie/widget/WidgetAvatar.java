/*
 * Draws optional placeholder text centred in the view beneath the image, and offers corner
 * rounding through the drawee hierarchy.
 */
package nl.alvinor.socie.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import nl.alvinor.socie.R;

/** An image (avatar or photo) with rounded corners and placeholder text drawn below the image. */
public class WidgetAvatar extends SimpleDraweeView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String placeholderText;

    public WidgetAvatar(Context context) {
        this(context, null);
    }

    public WidgetAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.txtSecondary));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Corner radius in dp. */
    public void setBorderRadius(float dp) {
        // The radius is dp times density: 4 dp at density 3 gives 12 px.
        getHierarchy().setRoundingParams(RoundingParams.fromCornersRadius(dp * getResources().getDisplayMetrics().density));
    }

    public void setBorderRadiusRounded() {
        getHierarchy().setRoundingParams(RoundingParams.asCircle());
    }

    public void removeImage() {
        setImageURI((Uri) null);
    }

    public void setPlaceholderText(String text) {
        placeholderText = text;
        // invalidate redraws the view with the new text.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (placeholderText != null) {
            // The text size scales with the view at 40% of its height, so 40 px in a 100 px view.
            paint.setTextSize(getHeight() * 0.4f);
            // ascent is negative, so subtracting half the sum moves the baseline down to centre
            // the glyphs: with ascent -30 and descent 8 at height 100, the baseline lands at 61.
            canvas.drawText(placeholderText, getWidth() / 2f, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        }
        // The image is drawn after the text, so the text shows only where no image covers it.
        super.onDraw(canvas);
    }
}
