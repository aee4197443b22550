/*
 * Plain holder of three public int indices, with no behavior.
 */
package com.star.pibbledev.main_C_add.createPost.mediaPicker.models;

/**
 * media directory class
 */
public class DirectoryModel {
    public int cellIndex;
    public int directoryIndex;
    public int indexValue;
}
