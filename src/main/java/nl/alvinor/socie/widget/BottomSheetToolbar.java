/*
 * Inflates its layout into itself and keeps the left button, title and right button, which each
 * setter then changes directly. Only the left button gets text, state, typeface and a click
 * handler here; the right button can only be shown or hidden.
 */
package nl.alvinor.socie.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;

/** Toolbar of a bottom sheet: a centred title between a left and a right text button. */
public class BottomSheetToolbar extends FrameLayout {
    private final TextView left, title, right;

    public BottomSheetToolbar(Context context) {
        this(context, null);
    }

    public BottomSheetToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_bottom_sheet_toolbar, this);
        left = findViewById(R.id.bottom_sheet_toolbar_left);
        title = findViewById(R.id.bottom_sheet_toolbar_title);
        right = findViewById(R.id.bottom_sheet_toolbar_right);
    }

    public void setTitleText(int stringId) {
        title.setText(stringId);
    }

    /**
     * Sets one colour for all three texts; it takes a colour int, not a resource id.
     */
    public void setTextColor(int color) {
        left.setTextColor(color);
        title.setTextColor(color);
        right.setTextColor(color);
    }

    /**
     * Hidden buttons use GONE, so they take up no space.
     */
    public void setRightVisibility(boolean visible) {
        right.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setLeftVisibility(boolean visible) {
        left.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setLeftText(String text) {
        left.setText(text);
    }

    /**
     * This overload takes a string resource id instead of text.
     */
    public void setLeftText(int stringId) {
        left.setText(stringId);
    }

    /**
     * A disabled left button ignores taps but keeps its listener.
     */
    public void setLeftEnabled(boolean enabled) {
        left.setEnabled(enabled);
    }

    public void setLeftTypeface(Typeface typeface) {
        left.setTypeface(typeface);
    }

    public void setLeftOnClickListener(OnClickListener listener) {
        left.setOnClickListener(listener);
    }
}
