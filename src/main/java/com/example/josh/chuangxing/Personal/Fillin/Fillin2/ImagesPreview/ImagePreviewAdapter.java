/*
 * Backs a GridView with the given list of image URIs, kept by reference, and draws each one as a
 * square, centre-cropped ImageView.
 */
package com.example.josh.chuangxing.Personal.Fillin.Fillin2.ImagesPreview;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows each picked image in a square cell of the preview grid.
 */
public class ImagePreviewAdapter extends BaseAdapter {
    private Context context;
    public ArrayList<Uri> imageURIs;

    public ImagePreviewAdapter(Context context, ArrayList<Uri> imageURIs) {
        this.context = context;
        this.imageURIs = imageURIs;
    }

    @Override
    public int getCount() {
        return imageURIs.size();
    }

    @Override
    public Object getItem(int position) {
        return imageURIs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an image when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            // Each cell is a square a third of the screen width wide, e.g. 1080 pixels gives 360
            // by 360, so three fit across a full-width row.
            int size = context.getResources().getDisplayMetrics().widthPixels / 3;
            imageView = new ImageView(context);
            imageView.setLayoutParams(new GridView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Set on every call because a recycled view still shows the image of its previous
        // position.
        imageView.setImageURI(imageURIs.get(position));
        return imageView;
    }
}
