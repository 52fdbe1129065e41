/*
 * Runs the second fill-in stage through Robolectric: the two-inch photo, the full-body photo, then
 * nine single-image scans. Each step must refuse to confirm with nothing picked. On confirming, it
 * must open the expected next screen and leave the image in the user's column on the server, which
 * storedImage reads back so its size can be compared.
 */
package com.example.josh.chuangxing.Personal.Fillin.Fillin2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.example.josh.chuangxing.AppTest;
import com.example.josh.chuangxing.Personal.Application.UploadActivity;
import com.example.josh.chuangxing.Personal.Application.UploadMultipleImagesActivity;
import com.example.josh.chuangxing.R;
import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;

public class Fillin2Test extends AppTest {
    /** The user's column as a file on the server, decoded. */
    Bitmap storedImage(String column) throws Exception {
        JsonObject file = user().getAsJsonObject(column);
        // Only a Parse file pointer carries the url read below, so a missing column or one of
        // another type fails here before any download.
        assertEquals("File", file.get("__type").getAsString());
        try (InputStream in = new URL(file.get("url").getAsString()).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** Confirm with nothing picked, then select, crop a square, confirm: the 35:49 crop is stored. */
    void photoStep(Class<? extends Activity> step, int previewId, int selectId, int nextId, String emptyMessage,
                   String column, Class<? extends Activity> next) throws Exception {
        Activity activity = Robolectric.setupActivity(step);
        // Confirming before selecting must show the step's own empty-selection message.
        activity.findViewById(nextId).performClick();
        dialog(emptyMessage);

        activity.findViewById(selectId).performClick();
        // The select button starts the crop screen for a result. This same intent is passed to
        // receiveResult below so Robolectric can match it to its request code.
        Intent cropRequest = shadowOf(activity).getNextStartedActivity();
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup().get();
        pick(crop, image(700, 700));
        assertTrue(crop.isFinishing());
        // Robolectric does not hand a finished activity's result back by itself, so the crop's
        // result code and intent are delivered here.
        shadowOf(activity).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        Drawable preview = ((ImageView) activity.findViewById(previewId)).getDrawable();
        // A 700×700 pick cut to 35:49 keeps the full height: 700·49 > 700·35, so the width becomes
        // 700·35/49 = 500, taken from x = 100.
        assertEquals(500, preview.getIntrinsicWidth());
        assertEquals(700, preview.getIntrinsicHeight());

        activity.findViewById(nextId).performClick();
        assertEquals(next.getName(), nextStarted(activity).getComponent().getClassName());
        // The server's copy must keep the cropped size, not the 700×700 source.
        Bitmap stored = storedImage(column);
        assertEquals(500, stored.getWidth());
        assertEquals(700, stored.getHeight());
    }

    @Test
    public void twoInchPhotoIsStoredThenFullBodyOpens() throws Exception {
        photoStep(Fillin21Activity.class, R.id.fillin_21_preview_image_view, R.id.fillin21_activity_select_image_button,
                R.id.fillin21_activity_next_button, "请选择二寸照片", "twoCunImage", Fillin22Activity.class);
    }

    @Test
    public void fullBodyPhotoIsStoredThenTheScansOpen() throws Exception {
        photoStep(Fillin22Activity.class, R.id.fillin_22_preview_image_view, R.id.fillin22_activity_select_image_button,
                R.id.fillin22_activity_next_button, "请选择全身照片", "fullBodyImage", Fillin23Activity.class);
    }

    @Test
    public void nineScansEachStoreTheirColumnThenTheCertificatesOpen() throws Exception {
        String[][] steps = {{"身份证正面", "IDFrontImage"}, {"身份证反面", "IDBackImage"}, {"护照", "passportImage"},
                {"健康证(1/4)", "health1Image"}, {"健康证(2/4)", "health2Image"}, {"健康证(3/4)", "health3Image"},
                {"健康证(4/4)", "health4Image"}, {"乙肝五项报告单", "yiganImage"}, {"学历证明", "xueliImage"}};
        // Only the first scan uses Fillin23Activity. Each later scan is an UploadActivity built
        // from the intent the step before it started.
        Activity step = Robolectric.setupActivity(Fillin23Activity.class);
        step.findViewById(R.id.upload_activity_upload_button).performClick();
        dialog("请选择扫描件");

        for (int i = 0; i < steps.length; i++) {
            assertEquals(steps[i][0], step.getTitle().toString());
            step.findViewById(R.id.upload_activity_select_button).performClick();
            // peek, not get, leaves the picker intent in place for pick. The extra defaults to
            // true here, so it must be present and false for the scan to take a single image.
            assertFalse(shadowOf(step).peekNextStartedActivity().getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
            // Each step gets its own width, from 300 for the ID front to 308 for the education
            // proof, so the width check ties every column to its own step.
            pick(step, image(300 + i, 400));
            step.findViewById(R.id.upload_activity_upload_button).performClick();
            Intent next = nextStarted(step);
            assertEquals(300 + i, storedImage(steps[i][1]).getWidth());
            // After the last scan, at i = 8, the screen for several images opens instead.
            if (i < steps.length - 1) {
                assertEquals(UploadActivity.class.getName(), next.getComponent().getClassName());
                step = Robolectric.buildActivity(UploadActivity.class, next).setup().get();
            } else {
                assertEquals(UploadMultipleImagesActivity.class.getName(), next.getComponent().getClassName());
            }
        }
    }
}
