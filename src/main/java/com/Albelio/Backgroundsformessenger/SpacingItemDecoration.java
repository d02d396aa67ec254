/*
 * Converts the dp gap to pixels once and gives every cell half of it on all four sides. Two
 * neighbouring cells therefore sum to the full gap, while the grid's outer edge gets only half.
 */
package com.Albelio.Backgroundsformessenger;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts a gap of the given size in dp between the cells of a grid: half of it on every side of
 * each cell.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpacing;

    public SpacingItemDecoration(Context context, float dp) {
        // For example, 4 dp at density 3 gives 12 px, which is 6 px per side.
        halfSpacing = Math.round(dp * context.getResources().getDisplayMetrics().density / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
