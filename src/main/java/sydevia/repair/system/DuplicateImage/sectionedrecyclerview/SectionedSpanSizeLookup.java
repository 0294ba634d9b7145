/*
 * Tells a GridLayoutManager how many columns each adapter position takes, by asking the sectioned
 * adapter whether that position is a header.
 */
package sydevia.repair.system.DuplicateImage.sectionedrecyclerview;

import androidx.recyclerview.widget.GridLayoutManager;

/** A section's header spans the whole grid row; each item takes one cell. */
public class SectionedSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private final SectionedRecyclerViewAdapter<?, ?> adapter;
    private final GridLayoutManager layoutManager;

    public SectionedSpanSizeLookup(SectionedRecyclerViewAdapter<?, ?> adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        // The span count is read on every call, so a changed column count takes effect at the next
        // layout.
        return adapter.isSectionHeaderPosition(position) ? layoutManager.getSpanCount() : 1;
    }
}
