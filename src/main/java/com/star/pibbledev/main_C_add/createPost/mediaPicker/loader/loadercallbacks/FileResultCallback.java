package com.star.pibbledev.main_C_add.createPost.mediaPicker.loader.loadercallbacks;

import java.util.List;

/**
 * photo picker loader result callback
 */
public interface FileResultCallback<T> {
    /**
     * Receives the loaded directories, with the "All" entry first when any rows exist.
     */
    void onResultCallback(List<T> list);
}
