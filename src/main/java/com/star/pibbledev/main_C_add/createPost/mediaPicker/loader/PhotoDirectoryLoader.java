/*
 * Sets up a cursor loader over the external MediaStore files table, newest first, with a fixed set
 * of columns that the directory loader callbacks read. The row filter depends on the hosting
 * activity. The photo picker gets images and videos, or images only when the global director value
 * is "commerce". The profile photo picker gets images only. Any other activity leaves the
 * selection unset.
 */
package com.star.pibbledev.main_C_add.createPost.mediaPicker.loader;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

import com.star.pibbledev.main_C_add.createPost.mediaPicker.PhotoPickerActivity;
import com.star.pibbledev.main_D_profile.edit.ProfileEditPhotoPickerActivity;
import com.star.pibbledev.services.global.Constants;

/**
 * photo picker loader
 */
public class PhotoDirectoryLoader extends CursorLoader {

    /**
     * Each column read with getColumnIndexOrThrow in the callbacks must be listed here, or that
     * call throws.
     */
    String[] projection = new String[] {
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.MediaColumns.TITLE,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DURATION,
            MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME
    };

    /**
     * Keeps rows whose media type is image or video. The type values are written into the clause
     * itself, which is why the selection args are set to null.
     */
    String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE+
            " OR "
            + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;

    String selection_avatar = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;

    Uri queryUri = MediaStore.Files.getContentUri("external");

    public PhotoDirectoryLoader(Context context) {
        super(context);
        setProjection(projection);
        setUri(queryUri);
        setSortOrder(MediaStore.Images.Media.DATE_ADDED + " DESC");
        // The context must be an Activity, since it is cast before the instanceof checks.
        Activity activity = (Activity) context;
        if(activity instanceof PhotoPickerActivity){
            if(Constants.g_director.equals("commerce")) setSelection(selection_avatar);
            else setSelection(selection);
        }else if(activity instanceof ProfileEditPhotoPickerActivity){
            setSelection(selection_avatar);
        }
        setSelectionArgs(null);
    }
}
