package com.example.josh.chuangxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.parse.ParseUser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as a device does (StarterApplication, then MainActivity, which logs a user in) on
 * the real Parse Server that server/start.sh runs, and holds what the screen tests share.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    protected MainActivity main;
    protected String userId;

    @Before
    public void startApp() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        main = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> ParseUser.getCurrentUser() != null);
        userId = ParseUser.getCurrentUser().getObjectId();
    }

    /** Runs the main looper, where Parse posts its callbacks, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The message of the dialog that shows once it shows. */
    protected static AlertDialog dialog(String message) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    /** Waits until the activity starts another, and gives that one's intent. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Answers the system image picker that the activity asked last with these images. */
    protected static void pick(Activity activity, Uri... images) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        Intent data = new Intent().setData(images[0]);
        if (images.length > 1) {
            ClipData clip = ClipData.newRawUri(null, images[0]);
            for (int i = 1; i < images.length; i++) {
                clip.addItem(new ClipData.Item(images[i]));
            }
            data.setClipData(clip);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
    }

    /** A JPEG of that size in the media store, as a camera or scanner leaves it. */
    protected static Uri image(int width, int height) throws IOException {
        File file = File.createTempFile("scan", ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MediaProvider.files.add(file);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaProvider.files.size());
    }

    /** A JPEG that a camera has just left: the media store gives its path, but can't find it by that path yet. */
    protected static Uri cameraShot(int width, int height) throws IOException {
        Uri uri = image(width, height);
        MediaProvider.unscanned.add(MediaProvider.files.get(MediaProvider.files.size() - 1));
        return uri;
    }

    /** A request to the server's REST API with the master key, as a look from outside the app. */
    protected static JsonObject rest(String method, String path, String body) throws IOException {
        JsonObject config = JsonParser.parseReader(new FileReader("server/config.json")).getAsJsonObject();
        HttpURLConnection connection = (HttpURLConnection) new URL(config.get("serverURL").getAsString() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", config.get("appId").getAsString());
        connection.setRequestProperty("X-Parse-Master-Key", config.get("masterKey").getAsString());
        if (body != null) {
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The current user as the server holds it. */
    protected JsonObject user() {
        try {
            return rest("GET", "/users/" + userId, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The device's media store, which Robolectric lacks: _id and _data rows of the test's images. */
    public static class MediaProvider extends ContentProvider {
        static final List<File> files = new ArrayList<>();
        static final List<File> unscanned = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int id = 1; id <= files.size(); id++) {
                String path = files.get(id - 1).getPath();
                if (selection == null ? id == ContentUris.parseId(uri) : path.equals(selectionArgs[0]) && !unscanned.contains(files.get(id - 1))) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = projection[i].equals(MediaStore.Images.Media._ID) ? id : path;
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri) - 1), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
