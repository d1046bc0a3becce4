package nami.hinata;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts a gap of the given size in dp between grid cells: half of it on each side of every cell.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpacing;

    public SpacingItemDecoration(final Context context, final float spacingDp) {
        halfSpacing = Math.round(spacingDp * context.getResources().getDisplayMetrics().density / 2);
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent,
            final RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
