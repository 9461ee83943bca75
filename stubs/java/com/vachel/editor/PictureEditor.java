/*
 * Stand-in for the picture editor library: its settings singleton.
 */
package com.vachel.editor;

public class PictureEditor {
    private static final PictureEditor INSTANCE = new PictureEditor();
    private final String relativePath = "PictureEditor";

    public static PictureEditor getInstance() {
        return INSTANCE;
    }

    /** The folder name, under the pictures folder, for saved pictures. */
    public String getRelativePath() {
        return relativePath;
    }
}
