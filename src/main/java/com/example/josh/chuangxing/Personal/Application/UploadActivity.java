/*
 * Runs one step of a fixed chain of document scans. The title and description arrive in the
 * launching intent, and the user picks one image with ImagePicker. On upload, the previewed bitmap
 * is re-encoded as JPEG and stored as a ParseFile on the current ParseUser, under a field chosen
 * by the title. When the save succeeds, the callback starts a new UploadActivity for the next
 * title in the chain; after the last title it opens UploadMultipleImagesActivity. hasImage is set
 * only when a picked image is shown, and it gates the upload.
 */
package com.example.josh.chuangxing.Personal.Application;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.example.josh.chuangxing.R;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;

public class UploadActivity extends AppCompatActivity {

    ImageView previewImageView;
    TextView descriptionTextView;
    Button nextButton;

    /**
     * The title from the intent drives three things: the window title, the user field the image is
     * stored under, and which step comes next.
     */
    String thisTitle = "";
    String desc = "";
    /**
     * Lets the anonymous save callback use the activity as the Intent context, since `this` there
     * is the callback.
     */
    UploadActivity thisActivity = this;
    /**
     * Becomes true only in onActivityResult, so the preview drawable is known to hold a decoded
     * bitmap before upload reads it.
     */
    Boolean hasImage = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);

        previewImageView = findViewById(R.id.upload_activity_image_view);
        descriptionTextView = findViewById(R.id.upload_activity_desc_text_view);
        nextButton = findViewById(R.id.upload_activity_upload_button);

        previewImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        Intent intent = getIntent();
        // Both extras are normally set by the previous step's success branch in
        // uploadButtonClicked, with the next title of the chain.
        thisTitle = intent.getStringExtra("TITLE_KEY");
        desc = intent.getStringExtra("DESC_KEY");

        setTitle(thisTitle);
        descriptionTextView.setText(desc);

    }

    /**
     * The picker is limited to one still image; its result comes back through onActivityResult.
     */
    public void selectImageButtonClicked(View view){
        ImagePicker.create(this)
                .includeVideo(false)
                .single()
                .start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // shouldHandle filters out activity results that did not come from the picker.
        if(ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            Image image = ImagePicker.getFirstImageOrNull(data);

            // The decoded bitmap shown here is the same one that uploadButtonClicked later reads
            // back from the ImageView.
            previewImageView.setImageBitmap(BitmapFactory.decodeFile(image.getPath()));
            hasImage = true;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void uploadButtonClicked(View view){

        if (hasImage) {
            // The button is re-enabled in the save callback on both success and failure.
            nextButton.setEnabled(false); //disables button, unable to press NEXT more than once.

            // setImageBitmap wraps the bitmap in a BitmapDrawable, which is why this cast holds
            // once hasImage is true.
            Bitmap previewImageBitmap = ((BitmapDrawable) previewImageView.getDrawable()).getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The image is re-encoded at maximum JPEG quality whatever its original format, and
            // the bytes are kept in memory.
            previewImageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            String imageStringKey = "";


            // Each known title maps to one user field; for example, 护照 stores under passportImage.
            if (thisTitle.equals("身份证正面")) {
                imageStringKey = "IDFrontImage";
            } else if (thisTitle.equals("身份证反面")) {
                imageStringKey = "IDBackImage";
            } else if (thisTitle.equals("护照")) {
                imageStringKey = "passportImage";
            } else if (thisTitle.equals("健康证(1/4)")) {
                imageStringKey = "health1Image";
            } else if (thisTitle.equals("健康证(2/4)")) {
                imageStringKey = "health2Image";
            } else if (thisTitle.equals("健康证(3/4)")) {
                imageStringKey = "health3Image";
            } else if (thisTitle.equals("健康证(4/4)")) {
                imageStringKey = "health4Image";
            } else if (thisTitle.equals("乙肝五项报告单")) {
                imageStringKey = "yiganImage";
            } else if (thisTitle.equals("学历证明")) {
                imageStringKey = "xueliImage";
            }

            final ParseFile imageFile = new ParseFile(byteArray);
            ParseUser.getCurrentUser().put(imageStringKey, imageFile);
            // The user and the new file field are saved asynchronously; the chain only advances
            // inside the callback.
            ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    nextButton.setEnabled(true); //re-enables button
                    if (e == null) { //Success Case
                        // Each success starts a fresh UploadActivity with the next title and
                        // prompt. This activity is not finished, so earlier steps stay on the back
                        // stack.
                        if (thisTitle.equals("身份证正面")) {
                            Intent intent = new Intent(thisActivity, UploadActivity.class);
                            intent.putExtra("TITLE_KEY", "身份证反面");
                            intent.putExtra("DESC_KEY", "请扫面身份证反面（国徽）上传");
                            startActivity(intent);
                        } else if (thisTitle.equals("身份证反面")) {
                            Intent intent = new Intent(thisActivity, UploadActivity.class);
                            intent.putExtra("TITLE_KEY", "护照");
                            intent.putExtra("DESC_KEY", "请扫面护照首页上传");
                            startActivity(intent);
                        } else if (thisTitle.equals("护照")) {
                            Intent intent = new Intent(thisActivity, UploadActivity.class);
                            intent.putExtra("TITLE_KEY", "健康证(1/4)");
                            intent.putExtra("DESC_KEY", "请将8页健康证分为四张扫描图上传(1/4)");
                            startActivity(intent);
                        } else if (thisTitle.equals("健康证(1/4)")) {
                            Intent intent = new Intent(thisActivity, UploadActivity.class);
                            intent.putExtra("TITLE_KEY", "健康证(2/4)");
                            intent.putExtra("DESC_KEY", "请将8页健康证分为四张扫描图上传(2/4)");
                            startActivity(intent);
                        } else if (thisTitle.equals("健康证(2/4)")) {
                            Intent intent = new Intent(thisActivity, UploadActivity.class);
                            intent.putExtra("TITLE_KEY", "健康证(3/4)");
                            intent.putExtra("DESC_KEY", "请将8页健康证分为四张扫描图上传(3/4)");
                            startActivity(intent);
                        } else if (thisTitle.equals("健康证(3/4)")) {
                            Intent intent = new Intent(thisActivity, UploadActivity.class);
                            intent.putExtra("TITLE_KEY", "健康证(4/4)");
                            intent.putExtra("DESC_KEY", "请将8页健康证分为四张扫描图上传(4/4)");
                            startActivity(intent);
                        } else if (thisTitle.equals("健康证(4/4)")) {
                            Intent intent = new Intent(thisActivity, UploadActivity.class);
                            intent.putExtra("TITLE_KEY", "乙肝五项报告单");
                            intent.putExtra("DESC_KEY", "请扫描乙肝五项报告上传");
                            startActivity(intent);
                        } else if (thisTitle.equals("乙肝五项报告单")) {
                            Intent intent = new Intent(thisActivity, UploadActivity.class);
                            intent.putExtra("TITLE_KEY", "学历证明");
                            intent.putExtra("DESC_KEY", "请扫描学历证明并上传");
                            startActivity(intent);
                        } else if (thisTitle.equals("学历证明")) {
                            // The last single-image step hands over to the multi-image screen,
                            // which needs no extras.
                            Intent intent = new Intent(thisActivity, UploadMultipleImagesActivity.class);
                            startActivity(intent);
                        }



                    } else { //Error Case
                        Log.d("errorSavingImage", e.getLocalizedMessage());
                        getOneButtonAlert("发生未知错误，请稍后再试");
                    }
                }
            });
        } else
            getOneButtonAlert("请选择扫描件");
    }

    /**
     * Builds a cancelable dialog whose one button only dismisses it. It is used both for the
     * missing-image prompt and for save errors.
     */
    private void getOneButtonAlert(String message){ //alert with 1 button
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
