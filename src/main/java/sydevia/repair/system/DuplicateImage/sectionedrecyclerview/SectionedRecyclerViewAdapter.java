/*
 * Flattens a list of sections into one RecyclerView position space, where each section takes a
 * header row followed by its items. Subclasses supply the counts and create and bind the two
 * holder kinds. locate maps a flat position back to a section and an index. Every lookup walks the
 * sections from the start, so counts must not change without notifying the adapter.
 */
package sydevia.repair.system.DuplicateImage.sectionedrecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/** A RecyclerView adapter of sections, each a header followed by its items. */
public abstract class SectionedRecyclerViewAdapter<H extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    protected abstract int getSectionCount();

    protected abstract int getItemCountForSection(int section);

    protected abstract H onCreateSectionHeaderViewHolder(ViewGroup parent);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent);

    protected abstract void onBindSectionHeaderViewHolder(H holder, int section);

    protected abstract void onBindItemViewHolder(VH holder, int section, int position);

    // {section, -1} for a section's header, {section, index in the section} for an item.
    private int[] locate(int position) {
        // Within a section, offset 0 is the header, so position - 1 gives the item index. For
        // sections of 2 and 3 items, position 4 fails 4 <= 2, is reduced by 3 to 1, and gives {1,
        // 0}.
        for (int section = 0; section < getSectionCount(); section++) {
            int count = getItemCountForSection(section);
            if (position <= count) {
                return new int[]{section, position - 1};
            }
            position -= count + 1;
        }
        // Reached only for positions at or past getItemCount. The message shows the reduced
        // position, not the one passed in.
        throw new IndexOutOfBoundsException("No item at " + position);
    }

    public boolean isSectionHeaderPosition(int position) {
        return locate(position)[1] < 0;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            // One row for the header plus the items, so an empty section still shows its header.
            count += 1 + getItemCountForSection(section);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_HEADER ? onCreateSectionHeaderViewHolder(parent) : onCreateItemViewHolder(parent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        if (at[1] < 0) {
            // Header holders are created only for TYPE_HEADER, the same test locate decides here,
            // so the unchecked casts match what onCreateViewHolder built.
            onBindSectionHeaderViewHolder((H) holder, at[0]);
        } else {
            onBindItemViewHolder((VH) holder, at[0], at[1]);
        }
    }
}
