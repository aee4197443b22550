/*
 * Turns the media cursor from PhotoDirectoryLoader into a list of albums grouped by bucket and
 * passes that list to the result callback. Each row adds one photo to its bucket's PhotoDirectory
 * and to a synthetic "ALL" directory. After the loop, "ALL" is placed first, with its first path
 * as cover. A null cursor produces no callback. An empty cursor delivers an empty list, without
 * "ALL".
 */
package com.star.pibbledev.main_C_add.createPost.mediaPicker.loader.loadercallbacks;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.star.pibbledev.R;
import com.star.pibbledev.main_C_add.createPost.mediaPicker.loader.PhotoDirectoryLoader;
import com.star.pibbledev.main_C_add.createPost.mediaPicker.models.PhotoDirectory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * photo picker Loader Callbacks
 */
public class PhotoDirLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

    private final WeakReference<Context>              mContext;
    private final FileResultCallback<PhotoDirectory> mResultCallback;

    /**
     * Serves as the index of the first path of "ALL", which becomes its cover, and as the position
     * where "ALL" is inserted in the result.
     */
    private static final int INDEX_ALL_PHOTOS = 0;

    public PhotoDirLoaderCallbacks(Context context, FileResultCallback<PhotoDirectory> resultCallback) {
        this.mContext = new WeakReference<>(context);
        this.mResultCallback = resultCallback;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Ignores id and args, so every loader id gets the same media query.
        return new PhotoDirectoryLoader(mContext.get());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        if (data == null) {
            return;
        }
        List<PhotoDirectory> directories = new ArrayList<>();

        PhotoDirectory photoDirectoryAll = new PhotoDirectory();
        photoDirectoryAll.setName(mContext.get().getString(R.string.all_images));
        photoDirectoryAll.setId("ALL");


        // moveToFirst only checks that the cursor has rows. moveToPrevious then steps back before
        // the first row, so the while loop's moveToNext also visits row 0. do/while(false) runs
        // the block once.
        if (data.moveToFirst()) {
            do {
                data.moveToPrevious();
                while (data.moveToNext()) {
                    // Get photo information
                    int     id          = data.getInt(data.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                    // The value called name holds the bucket id and becomes the directory id.
                    // dirName is the bucket's display name.
                    String  name        = data.getString(data.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_ID));
                    String  dirName     = data.getString(data.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME));
                    String  path        = data.getString(data.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    String  strImgTitle = data.getString(data.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE));
                    long    lDate       = data.getLong(data.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED));
                    long    lDuration   = data.getLong(data.getColumnIndexOrThrow(MediaStore.MediaColumns.DURATION));
                    String  strMIME     = data.getString(data.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
                    // A new directory is built for each row and looked up with contains and
                    // indexOf, so grouping depends on PhotoDirectory's equals. The first row seen
                    // for a bucket sets its cover, which under the loader's newest-first order is
                    // that bucket's newest item.
                    PhotoDirectory directory = new PhotoDirectory();
                    directory.setId(name);
                    directory.setName(dirName);

                    if (!directories.contains(directory)) {
                        directory.setCoverPath(path);
                        directory.addPhoto(id, strImgTitle, path, strMIME, lDuration, lDate);
                        directories.add(directory);
                    } else {
                        directories.get(directories.indexOf(directory)).addPhoto(id, strImgTitle, path, strMIME, lDuration, lDate);
                    }
                    photoDirectoryAll.addPhoto(id, strImgTitle, path, strMIME, lDuration, lDate);
                }

                // The guard avoids reading index 0 of an empty path list.
                if (photoDirectoryAll.getPhotoPaths().size() > 0) {
                    photoDirectoryAll.setCoverPath(photoDirectoryAll.getPhotoPaths().get(INDEX_ALL_PHOTOS));
                }
                // Inserting at 0 shifts the buckets right, e.g. [Camera, Downloads] becomes [ALL,
                // Camera, Downloads].
                directories.add(INDEX_ALL_PHOTOS, photoDirectoryAll);
            } while (false);
        }

        // With no callback, the built list is dropped.
        if (this.mResultCallback != null) {
            this.mResultCallback.onResultCallback(directories);
        }

    }

    /**
     * Nothing is released on reset, because no cursor reference is kept here.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }
}
