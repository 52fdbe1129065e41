// Stand-in for the image-picker library's Image (no registry here serves the library): a picked
// image, by the file path that MediaStore gives for it.
package com.esafirm.imagepicker.model;

public class Image {
    private final String path;

    public Image(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
