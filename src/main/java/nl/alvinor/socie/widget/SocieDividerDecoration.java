/*
 * A vertical DividerItemDecoration that adds a fixed extra bottom offset to each row.
 */
package nl.alvinor.socie.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

/** A thin divider below each row, with optional extra spacing (px) between rows. */
public class SocieDividerDecoration extends DividerItemDecoration {
    private final int extra;

    /**
     * No extra spacing.
     */
    public SocieDividerDecoration(Context context) {
        this(context, 0);
    }

    public SocieDividerDecoration(Context context, int extra) {
        super(context, VERTICAL);
        this.extra = extra;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Added after super has set the bottom to the divider's height: a 1 px divider with extra
        // 8 gives 9 px below the row.
        outRect.bottom += extra;
    }
}
