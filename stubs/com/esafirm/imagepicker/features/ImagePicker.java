// Stand-in for the image-picker library's ImagePicker (no registry here serves the library): it
// asks the system for images instead of showing a gallery of its own, and gives each picked image
// as the file path that MediaStore's DATA column holds for it.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.esafirm.imagepicker.model.Image;

import java.util.ArrayList;
import java.util.List;

public class ImagePicker {
    private static final int REQUEST_CODE = 553;
    /**
     * Kept from the last create() for getImages, which the library's callers give no Context.
     */
    private static ContentResolver contentResolver;
    private final Activity activity;
    private boolean single;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker create(Activity activity) {
        contentResolver = activity.getApplicationContext().getContentResolver();
        return new ImagePicker(activity);
    }

    /**
     * The system is asked for images alone, so videos are never offered.
     */
    public ImagePicker includeVideo(boolean includeVideo) {
        return this;
    }

    public ImagePicker single() {
        single = true;
        return this;
    }

    public void start() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !single);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null;
    }

    public static Image getFirstImageOrNull(Intent data) {
        List<Image> images = getImages(data);
        return images.isEmpty() ? null : images.get(0);
    }

    public static List<Image> getImages(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }

        List<Image> images = new ArrayList<>();
        for (Uri uri : uris) {
            try (Cursor cursor = contentResolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    images.add(new Image(cursor.getString(0)));
                }
            }
        }
        return images;
    }
}
