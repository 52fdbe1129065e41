// Stand-in for the image-cropping library's CropImageView (no registry here serves the library):
// only the guideline setting that the app passes.
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    /**
     * How the crop window draws its guidelines; the stand-in shows no crop window.
     */
    public enum Guidelines {
        ON
    }
}
