/*
 * Keeps a RecyclerView adapter's item list next to a separate list of selected items, seeding that
 * selection from a list of paths when the adapter is built. isSelected, toggleSelection and
 * getSelection all work on the selection list through equals and contains. getSelection replaces
 * the whole selection with one item. setData swaps the items but leaves the selection as it was.
 */
package com.star.pibbledev.main_C_add.createPost.mediaPicker.component;

import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.main_C_add.createPost.mediaPicker.models.BaseFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo Picker base adapter that keeps track of selected items
 */
public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder, T extends BaseFile>
        extends RecyclerView.Adapter<VH>
        implements Selectable<T> {
    private List<T>        mItems;
    private final List<T> mSelectedPhotos;

    public SelectableAdapter(List<T> mItems, List<String> paths) {
        this.mItems = mItems;
        this.mSelectedPhotos = new ArrayList<>();
        addPathsToSelections(paths);
    }

    /**
     * Compares every item with every path, so an item whose path appears twice in paths is added
     * twice. A null paths list leaves the selection empty.
     */
    private void addPathsToSelections(List<String> paths) {
        if (paths == null) {
            return;
        }

        for (int i = 0; i < mItems.size(); i++) {
            for (int j = 0; j < paths.size(); j++) {
                if (mItems.get(i).getPath().equals(paths.get(j))) {
                    this.mSelectedPhotos.add(mItems.get(i));
                }
            }
        }
    }

    @Override
    public boolean isSelected(T t) {
        return mSelectedPhotos.contains(t);
    }

    @Override
    public void toggleSelection(T t) {
        if (mSelectedPhotos.contains(t)) {
            // remove(Object) drops only the first equal entry.
            mSelectedPhotos.remove(t);
        } else {
            mSelectedPhotos.add(t);
        }
    }

    @Override
    public void getSelection(T t) {
        // Clearing first means exactly one item is selected afterwards, whatever was selected
        // before.
        mSelectedPhotos.clear();
        mSelectedPhotos.add(t);
    }

    /**
     * Replaces the items of this adapter without notifying observers.
     * @param items Change the current item value.
     */
    public void setData(List<T> items) {
        this.mItems = items;
    }

    public List<T> getItems() {
        return mItems;
    }
}
