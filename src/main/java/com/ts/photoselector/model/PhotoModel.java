package com.ts.photoselector.model;

/**
 * A photo of the device's media store; a checked one has its place (index) in the selection.
 */
public class PhotoModel {
    private final long id;
    private final String originalPath;
    private boolean checked;
    private int index;

    public PhotoModel(long id, String originalPath) {
        this.id = id;
        this.originalPath = originalPath;
    }

    public long getId() {
        return id;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
