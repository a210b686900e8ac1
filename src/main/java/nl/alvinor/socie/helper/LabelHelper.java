package nl.alvinor.socie.helper;

import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Date;

import nl.alvinor.socie.R;

/** Label colours: today's dates in blue, others in the secondary text colour. */
public class LabelHelper {
    public static void setTextColor(Context context, Date date, TextView textView) {
        boolean today = date != null && DateHelper.onSameDay(date, new Date());
        textView.setTextColor(ContextCompat.getColor(context, today ? R.color.txtBlue : R.color.txtSecondary));
    }
}
