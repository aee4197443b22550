package com.star.pibbledev.main_C_add.createPost.mediaPicker.models;

/**
 * Base model of a media file picked from the device. Two files are the same when their MediaStore
 * ids match, so the same file listed in "All" and in its own folder counts as one selection.
 */
public class BaseFile {
    protected int    id;
    protected String name;
    protected String path;

    public BaseFile(int id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BaseFile)) return false;
        return id == ((BaseFile) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
