/*
 * Second step of the same flow: crops a photo to a 35:49 frame, previews it, and uploads it to the
 * current Parse user under "fullBodyImage" before opening Fillin23Activity. The cropper launched
 * by selectImageButtonClicked reports back to onActivityResult, which fills the preview and sets
 * hasImage. confirmButtonClicked then encodes the previewed bitmap and saves it while the controls
 * are locked.
 */
package com.example.josh.chuangxing.Personal.Fillin.Fillin2;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.josh.chuangxing.R;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;

public class Fillin22Activity extends AppCompatActivity {
    ImageView previewImageView;
    Button selectImageButton;
    Button nextButton;
    TextView loadingTextview;
    /**
     * Set to true by a successful crop and never reset, so cancelling a later crop keeps the image
     * already shown.
     */
    Boolean hasImage = false;
    /**
     * Lets the anonymous save callback refer to this activity when building the next Intent.
     */
    Fillin22Activity thisActivity = this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fillin22);

        previewImageView = findViewById(R.id.fillin_22_preview_image_view);
        selectImageButton = findViewById(R.id.fillin22_activity_select_image_button);
        nextButton = findViewById(R.id.fillin22_activity_next_button);
        loadingTextview = findViewById(R.id.fillin22_activity_loading_textview);
        loadingTextview.setVisibility(View.GONE);
        this.setTitle("选择全身照片");
    }

    public void selectImageButtonClicked(View view) {
        // The crop frame is fixed at 35 by 49 with guidelines on. The cropper returns through
        // onActivityResult.
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setAspectRatio(35, 49).setFixAspectRatio(true)
                .start(this);
    }

    private Uri getUriFromPath(String filePath){
        long photoId;

        Uri photoUri = MediaStore.Images.Media.getContentUri("external");

        String[] projection = {MediaStore.Images.ImageColumns._ID};

        // TODO This will break if we have no matching item in the MediaStore.
        Cursor cursor = getContentResolver().query(photoUri, projection, MediaStore.Images.ImageColumns.DATA + " LIKE ?", new String[] { filePath }, null);
        cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(projection[0]);
        photoId = cursor.getLong(columnIndex);

        cursor.close();

        return Uri.parse(photoUri.toString() + "/" + photoId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        {
            // Parsed before the result code is checked because the error branch logs from it. A
            // cancelled crop falls through and leaves the state unchanged.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK){
                Uri imageUri = result.getUri();
                hasImage = true;
                // The cropped image lives only in this view, and the upload later pulls its bitmap
                // from here.
                previewImageView.setImageURI(imageUri);
            }
            else {
                if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE){
                    Exception error = result.getError();
                    Log.d("errorGettingImage", error.getLocalizedMessage());
                }
            }

        }
    }

    public void confirmButtonClicked(View view) {
        // Only the flag is checked here. It is set in the same step that fills the preview.
        if (hasImage) {
            // Locking both buttons and showing the loading label stops repeated uploads until the
            // callback runs.
            nextButton.setEnabled(false);
            selectImageButton.setEnabled(false);
            loadingTextview.setVisibility(View.VISIBLE);
            Bitmap bitmap=((BitmapDrawable)previewImageView.getDrawable()).getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Encoded at the highest JPEG quality. The bytes become an unnamed ParseFile stored on
            // the user.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            ParseFile file = new ParseFile(byteArray);
            ParseUser.getCurrentUser().put("fullBodyImage", file);
            ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    // Controls are re-enabled before the branch, so success and failure both leave
                    // the screen usable and a failure can be retried.
                    nextButton.setEnabled(true);
                    selectImageButton.setEnabled(true);
                    loadingTextview.setVisibility(View.GONE);
                    if (e == null) {
                        // Advances only after the user save succeeds, so the next step starts with
                        // this image already stored.
                        Intent goToNextFillin2Item = new Intent(thisActivity, Fillin23Activity.class);
                        startActivity(goToNextFillin2Item);
                    } else {
                        Log.d("errorSavingImage", e.getLocalizedMessage());
                        getOneButtonAlert("发生未知错误，请稍后再试");
                    }

                }
            });

        }

        else {
            getOneButtonAlert("请选择全身照片");
        }
    }

    /**
     * Shows a cancelable one-button dialog that just closes. It serves both the missing-photo
     * prompt and save errors.
     */
    private void getOneButtonAlert(String messageString) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(messageString);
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
