package nl.alvinor.socie.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/** The vertical layout manager of the app's lists. */
public class RecyclerScrollLayoutManager extends LinearLayoutManager {
    public RecyclerScrollLayoutManager(Context context) {
        super(context);
    }
}
