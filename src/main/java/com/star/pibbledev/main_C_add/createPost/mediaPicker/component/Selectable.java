package com.star.pibbledev.main_C_add.createPost.mediaPicker.component;

/**
 * Photo Pick related
 */
public interface Selectable<T> {
    boolean isSelected(T t);
    // Selects the item if it is not selected, otherwise deselects it
    void toggleSelection(T t);

    /**
     * In SelectableAdapter, this replaces the whole selection with just the given item.
     */
    void getSelection(T t);
}
