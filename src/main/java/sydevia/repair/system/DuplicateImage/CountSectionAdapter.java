/*
 * Holds the duplicate groups that DuplicateImageFindTask reports, plus the set of files the user
 * picked, and feeds both to the sectioned grid base class. Each addSection or selection change
 * redraws the whole list. Selection changes also call the activity's updateValues, so its
 * counters, read through getSelectedCount and getSelectedItemsSize, stay current. deleteAll edits
 * those same group lists in place and notifies nobody.
 */
package sydevia.repair.system.DuplicateImage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import sydevia.repair.system.DuplicateImage.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import sydevia.repair.system.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/** The groups of duplicate pictures: a header, then one grid cell a picture, with its selection. */
public class CountSectionAdapter extends SectionedRecyclerViewAdapter<RecyclerView.ViewHolder, CountSectionAdapter.ImageHolder> {
    private final DuplicateImageActivity activity;
    private final List<DuplicateImageFindTask.SectionItem> sections = new ArrayList<>();
    /**
     * Selection is keyed by File, so it survives rebinding and an equal path counts once.
     */
    private final Set<File> selected = new HashSet<>();

    public CountSectionAdapter(DuplicateImageActivity activity) {
        this.activity = activity;
    }

    public void addSection(DuplicateImageFindTask.SectionItem section) {
        sections.add(section);
        // A new group shifts the flat positions, so the whole list is redrawn.
        notifyDataSetChanged();
    }

    // Selects every picture but the first of each group, or clears the selection.
    public void setAutoSelect(boolean autoSelect) {
        selected.clear();
        if (autoSelect) {
            for (DuplicateImageFindTask.SectionItem section : sections) {
                // subList(1, size) leaves the first file of each group unselected: a group of 3
                // adds 2. Reported groups always hold at least two files.
                selected.addAll(section.getImages().subList(1, section.getImages().size()));
            }
        }
        selectionChanged();
    }

    private void selectionChanged() {
        notifyDataSetChanged();
        activity.updateValues();
    }

    public int getSelectedCount() {
        return selected.size();
    }

    /**
     * Lengths are read at call time, and File.length gives 0 for a file that is already gone.
     */
    public long getSelectedItemsSize() {
        long size = 0;
        for (File file : selected) {
            size += file.length();
        }
        return size;
    }

    // Runs off the UI thread: deletes the selected files and drops them from their groups.
    public void deleteAll() {
        for (DuplicateImageFindTask.SectionItem section : sections) {
            Iterator<File> images = section.getImages().iterator();
            while (images.hasNext()) {
                File image = images.next();
                // The file always leaves the selection first. A file whose delete fails therefore
                // stays in its group but is no longer selected. Removal goes through the iterator,
                // because removing from the list in mid-loop would throw
                // ConcurrentModificationException.
                if (selected.remove(image) && image.delete()) {
                    images.remove();
                }
            }
        }
    }

    @Override
    protected int getSectionCount() {
        return sections.size();
    }

    @Override
    protected int getItemCountForSection(int section) {
        return sections.get(section).getImages().size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent) {
        // RecyclerView.ViewHolder is abstract, hence the empty subclass. The header layout's root
        // must be a TextView, since onBindSectionHeaderViewHolder casts itemView to one.
        return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_duplicate_header, parent, false)) {
        };
    }

    @Override
    protected ImageHolder onCreateItemViewHolder(ViewGroup parent) {
        return new ImageHolder(LayoutInflater.from(activity).inflate(R.layout.item_duplicate_image, parent, false));
    }

    @Override
    protected void onBindSectionHeaderViewHolder(RecyclerView.ViewHolder holder, int section) {
        ((TextView) holder.itemView).setText(sections.get(section).getHeader());
    }

    @Override
    protected void onBindItemViewHolder(ImageHolder holder, int section, int position) {
        final File image = sections.get(section).getImages().get(position);
        // Each picture is decoded at 200x200 with a center crop, not at full size.
        Picasso.get().load(image).resize(200, 200).centerCrop().into(holder.image);
        holder.check.setChecked(selected.contains(image));
        // One listener toggles membership: remove returns false when the file wasn't selected, and
        // the file is then added. The cell and its checkbox share the listener, so a tap on either
        // one toggles.
        View.OnClickListener toggle = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!selected.remove(image)) {
                    selected.add(image);
                }
                selectionChanged();
            }
        };
        holder.itemView.setOnClickListener(toggle);
        holder.check.setOnClickListener(toggle);
    }

    /**
     * image and check are looked up once per inflated cell, so rebinding doesn't search the view
     * tree again.
     */
    static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final CheckBox check;

        ImageHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            check = view.findViewById(R.id.check);
        }
    }
}
