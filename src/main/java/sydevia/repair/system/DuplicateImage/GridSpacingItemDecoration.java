/*
 * Gives each grid cell left and right offsets, computed from its column, so that every cell gets
 * the same total horizontal gap; every cell also gets spacing below it.
 */
package sydevia.repair.system.DuplicateImage;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** Even spacing between the cells of a grid, with or without a margin at its outer edges. */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The span index comes from the layout params, so the view must be laid out by a
        // GridLayoutManager.
        int column = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        if (includeEdge) {
            // With edges, the outer margins equal spacing. For 3 columns and 12 px, left/right
            // comes out as 12/4, 8/8 and 4/12.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
        } else {
            // Without edges, the outer margins are 0. For 3 columns and 12 px, left/right comes
            // out as 0/8, 4/4 and 8/0.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
        }
        outRect.bottom = spacing;
    }
}
