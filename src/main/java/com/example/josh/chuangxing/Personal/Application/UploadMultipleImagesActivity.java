/*
 * Ends the upload chain by letting the user pick several images, which are previewed in a grid
 * through ImagePreviewAdapter. On next, every image is re-encoded as a JPEG ParseFile and the list
 * is saved on the current user under gongzhengshuImages. Three asynchronous calls are nested, and
 * each starts only when the previous callback succeeds: save the user, query the user's valid
 * Applications object, then save it with applicationStage set to "8". Success shows a dialog
 * leading back to MainActivity; every failure shows the same generic alert.
 */
package com.example.josh.chuangxing.Personal.Application;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.example.josh.chuangxing.MainActivity;
import com.example.josh.chuangxing.Personal.Fillin.Fillin2.ImagesPreview.ImagePreviewAdapter;
import com.example.josh.chuangxing.R;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UploadMultipleImagesActivity extends AppCompatActivity {

    GridView gridView;
    /**
     * This list is shared with the grid adapter. onActivityResult replaces it with a new list, so
     * the adapter's reference must be replaced too.
     */
    ArrayList<Uri> imageURIs = new ArrayList<>();
    TextView loadingTextview;
    Button nextButton;
    Button selectImageButton;

    UploadMultipleImagesActivity thisActivity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fillin25);

        gridView = findViewById(R.id.images_preview_gridview);
        // The adapter starts with the still-empty list, so the grid is blank until images are
        // picked.
        ImagePreviewAdapter adapter = new ImagePreviewAdapter(this, imageURIs);
        gridView.setAdapter(adapter);

        loadingTextview = findViewById(R.id.fillin25_activity_loading_textview);
        // The loading text stays hidden until nextButtonClicked starts an upload, and is hidden
        // again in the save callback.
        loadingTextview.setVisibility(View.GONE);

        nextButton = findViewById(R.id.fillin25_activity_next_button);
        selectImageButton = findViewById(R.id.fillin25_activity_select_image_button);

        setTitle("公证书（多选）");
    }

    public void selectImageClicked(View view){

        // Without single(), the picker allows multiple selection; the results arrive in
        // onActivityResult.
        ImagePicker.create(this)
                .includeVideo(false)
                .start();
    }

    /**
     * Every image is decoded and compressed synchronously before the save starts, and getBitmap
     * can throw IOException. With no images picked, the loop is skipped and an empty list is
     * saved.
     */
    public void nextButtonClicked(View view) throws IOException {

        // Both buttons are disabled so the selection cannot change and the upload cannot be
        // submitted twice while the save runs.
        loadingTextview.setVisibility(View.VISIBLE);
        nextButton.setEnabled(false);
        selectImageButton.setEnabled(false);

        List<ParseFile> parseFilesArray = new ArrayList<>();

        for (int i = 0; i < imageURIs.size(); i++){

            // getBitmap reads through the content resolver, so it accepts both the content URIs
            // and the file URIs produced by getUriFromPath.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageURIs.get(i));
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();

            ParseFile imageFile = new ParseFile(byteArray);
            parseFilesArray.add(imageFile);
        }

        // The whole list replaces any earlier value of this field rather than adding to it.
        ParseUser.getCurrentUser().put("gongzhengshuImages", parseFilesArray);
        ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                loadingTextview.setVisibility(View.GONE);
                nextButton.setEnabled(true); //re-enables buttons
                selectImageButton.setEnabled(true);
                if (e == null) { //Success Case

                    // The query runs only after the images are saved, so the stage only moves
                    // forward once the images are stored.
                    ParseQuery queryExistingApplication = ParseQuery.getQuery("Applications");
                    queryExistingApplication.whereEqualTo("userId", ParseUser.getCurrentUser().getObjectId());
                    queryExistingApplication.whereEqualTo("isValid", true);
                    queryExistingApplication.findInBackground(new FindCallback<ParseObject>() {
                        public void done(List<ParseObject> results, ParseException e) {
                            // An empty result is handled like an error. If several valid
                            // applications match, only the first is updated.
                            if (e == null && results.size() != 0) {

                                final ParseObject thisApplication = results.get(0);
                                // The stage is stored as the string "8", not a number.
                                thisApplication.put("applicationStage", "8");
                                // getString reads the stage after the put above, so it returns
                                // "8".
                                CXApplication thisCXApplication = new CXApplication(thisApplication.getString("userId"), thisApplication.getString("projectId"), thisApplication.getString("applicationStage"), thisApplication.getString("projectType"), true);

                                thisApplication.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e == null) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
                                            builder.setMessage("上传完成，将帮您开始签证申请");
                                            builder.setCancelable(true);
                                            builder.setNeutralButton("好的", new DialogInterface.OnClickListener(){
                                                public void onClick(DialogInterface dialog, int which){
                                                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                                    // FLAG_ACTIVITY_CLEAR_TOP removes any activities
                                                    // above an existing MainActivity in the task,
                                                    // including the upload chain.
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(intent);
                                                }
                                            });
                                            builder.create().show();
                                        } else {
                                            getOneButtonAlert("发生未知错误，请稍后再试");
                                        }
                                    }
                                });

                            } else {
                                getOneButtonAlert("发生未知错误，请稍后再试");
                            }
                        }
                    }); //query ends
                } else { //Case when image cannot be saved
                    Log.d("errorSavingImage", e.getLocalizedMessage());
                    getOneButtonAlert("发生未知错误，请稍后再试");
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            // A fresh list is built on each pick, so a new selection replaces the old one instead
            // of being appended.
            imageURIs = new ArrayList<>();

            List<Image> images = ImagePicker.getImages(data);
            for (Image image : images){
                // The picker gives file paths, which are converted here to content URIs, or to file
                // URIs for images that the media store has not indexed yet.
                imageURIs.add(getUriFromPath(image.getPath()));
            }

            ImagePreviewAdapter adapter = (ImagePreviewAdapter) gridView.getAdapter();
            // The adapter holds a reference to the old list, so it must be pointed at the new one
            // before notifyDataSetChanged.
            adapter.imageURIs = imageURIs;
            adapter.notifyDataSetChanged();

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // looks up the content URI of an image in the media store by its file path
    private Uri getUriFromPath(String filePath){

        // This file URI is the fallback returned when the media store has no row for the path.
        Uri fileUri = Uri.fromFile(new File(filePath));

        Uri contentUri = MediaStore.Images.Media.getContentUri("external");
        // The path is passed as the LIKE argument with no wildcards, so only a row whose DATA
        // column matches the path is found.
        String selection = MediaStore.Images.Media.DATA + " LIKE ?";
        String[] projection = { MediaStore.Images.ImageColumns._ID };
        String[] selectionArgs = {filePath};
        Cursor cursor = getContentResolver().query(contentUri, projection, selection, selectionArgs, null);

        if (cursor != null && cursor.moveToFirst()) {
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
            // The content URI is built by appending the row id; for example, id 42 gives the
            // external images URI followed by "/42".
            fileUri = Uri.parse(contentUri.toString() + '/' + id);
        }

        // The cursor is closed whether or not a row matched.
        if (cursor != null) {
            cursor.close();
        }
        return fileUri;
    }


    /**
     * Same single-button dialog as in UploadActivity, used for every failure in the nested upload
     * callbacks.
     */
    private void getOneButtonAlert(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setNeutralButton(
                "好的",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

}
