/*
 * Gives every cell the same inset on all four sides.
 */
package com.quamera.ipc.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing around the cells of a RecyclerView grid.
 */
public class MySpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public MySpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Half the space on each side, so two neighbouring cells add up to the full space: 10
        // gives 5 each, and an odd space loses a pixel to integer division, so 7 gives 3.
        outRect.set(space / 2, space / 2, space / 2, space / 2);
    }
}
