package nl.alvinor.socie.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;

/** FontAwesome icons (font fontawesome_solid) on text views and as drawables. */
public class FontAwesomeHelper {
    private static final FontAwesomeHelper INSTANCE = new FontAwesomeHelper();

    public static FontAwesomeHelper getInstance(Context context) {
        return INSTANCE;
    }

    /** Shows an icon given as "FAS_" plus its hex code point, e.g. "FAS_f00c". */
    public void setIconFa(TextView textView, String icon) {
        textView.setTypeface(font(textView.getContext()));
        textView.setText(new String(Character.toChars(Integer.parseInt(icon.substring(icon.indexOf('_') + 1), 16))));
    }

    /** The icon text of the string resource as an 18sp drawable. */
    public static TextDrawable getDrawable(Context context, int stringId) {
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, context.getResources().getDisplayMetrics());
        return new TextDrawable(context.getString(stringId), font(context), size);
    }

    private static Typeface font(Context context) {
        return ResourcesCompat.getFont(context, R.font.fontawesome_solid);
    }
}
