package com.star.pibbledev.main_C_add.createPost.mediaPicker.models;

/**
 * One image or video row of the MediaStore. The MIME type tells the two apart ("image/jpeg",
 * "video/mp4"); the duration is in milliseconds and is 0 for images.
 */
public class Photo extends BaseFile {
    private final String mimeType;
    private final long   duration;
    private final long   dateAdded;

    public Photo(int id, String name, String path, String mimeType, long duration, long dateAdded) {
        super(id, name, path);
        this.mimeType = mimeType;
        this.duration = duration;
        this.dateAdded = dateAdded;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getDuration() {
        return duration;
    }
}
