/*
 * Drives UploadMultipleImagesActivity against the server. Each test first stores an application
 * for the current user at stage 7 through REST. It then works the screen and reads the stage back
 * by REST to see whether the next button advanced it.
 */
package com.example.josh.chuangxing.Personal.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;

import com.example.josh.chuangxing.AppTest;
import com.example.josh.chuangxing.MainActivity;
import com.example.josh.chuangxing.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UploadMultipleImagesActivityTest extends AppTest {
    /** Stores an application of the user at stage 7, and gives its objectId. */
    String storeApplication(boolean isValid) throws Exception {
        // The stage is sent as the string "7", the same type that stage reads back with
        // getAsString.
        return rest("POST", "/classes/Applications", "{\"userId\":\"" + userId + "\",\"isValid\":" + isValid
                + ",\"applicationStage\":\"7\",\"projectId\":\"p1\",\"projectType\":\"t1\"}").get("objectId").getAsString();
    }

    String stage(String applicationId) throws Exception {
        return rest("GET", "/classes/Applications/" + applicationId, null).get("applicationStage").getAsString();
    }

    @Test
    public void pickedImagesAreStoredAndTheValidApplicationMovesToStage8() throws Exception {
        String applicationId = storeApplication(true);
        UploadMultipleImagesActivity upload = Robolectric.setupActivity(UploadMultipleImagesActivity.class);
        upload.findViewById(R.id.fillin25_activity_select_image_button).performClick();
        // Peeking leaves the picker request queued, so pick can still take it as the request to
        // answer.
        assertTrue(shadowOf(upload).peekNextStartedActivity().getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // The third image is a camera shot that the media store cannot yet find by path, to check
        // that it still previews and uploads.
        pick(upload, image(200, 300), image(300, 200), cameraShot(100, 100));
        GridView grid = upload.findViewById(R.id.images_preview_gridview);
        assertEquals(3, grid.getAdapter().getCount());
        // A null convertView makes getView build a fresh cell; a null drawable would mean the
        // camera shot's URI did not load.
        assertNotNull(((ImageView) grid.getAdapter().getView(2, null, grid)).getDrawable());

        upload.findViewById(R.id.fillin25_activity_next_button).performClick();
        // The next screen starts only after the dialog's neutral button is pressed.
        dialog("上传完成，将帮您开始签证申请").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(upload).getComponent().getClassName());
        // Each of the three picked images must reach the user's array field as one entry.
        assertEquals(3, user().getAsJsonArray("gongzhengshuImages").size());
        assertEquals("8", stage(applicationId));
    }

    @Test
    public void withoutAValidApplicationNextShowsAnErrorAndChangesNone() throws Exception {
        String applicationId = storeApplication(false);
        UploadMultipleImagesActivity upload = Robolectric.setupActivity(UploadMultipleImagesActivity.class);
        upload.findViewById(R.id.fillin25_activity_next_button).performClick();
        // An invalid application counts as none, so the error dialog shows and the stored stage
        // stays 7.
        dialog("发生未知错误，请稍后再试");
        assertEquals("7", stage(applicationId));
    }
}
