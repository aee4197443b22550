package com.star.pibbledev.main_C_add.createPost.mediaPicker.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A media folder (MediaStore bucket) with its files in the order they were added. The id is the
 * bucket id ("ALL" for the folder that holds every file), and equality compares only the id, so a
 * new object for a bucket already listed finds the listed one through contains/indexOf.
 */
public class PhotoDirectory {
    private String id;
    private String name;
    private String coverPath;
    private final List<Photo> photos = new ArrayList<>();

    public PhotoDirectory() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public void addPhoto(int id, String name, String path, String mimeType, long duration, long dateAdded) {
        photos.add(new Photo(id, name, path, mimeType, duration, dateAdded));
    }

    /**
     * A new list of the file paths, in the same order as getPhotos().
     */
    public List<String> getPhotoPaths() {
        List<String> paths = new ArrayList<>(photos.size());
        for (Photo photo : photos) {
            paths.add(photo.getPath());
        }
        return paths;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PhotoDirectory)) return false;
        return Objects.equals(id, ((PhotoDirectory) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
