/*
 * Carries out one picture request without a view of its own. onCreate reads the mode, crop flag
 * and maximum from the intent and starts either the camera or a gallery pick. onActivityResult
 * collects the returned URIs and may send the first one through a crop app. It then copies each
 * picture into a private picture folder, hands the paths to the listener and finishes. The
 * listener survives configuration changes as the retained non-configuration instance, and
 * mOutputUri survives recreation through the saved state bundle.
 */
package photo.select.library;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import photo.select.library.inter.PictuerSelecterListener;

/**
 * Runs one ImageSelector request: starts the camera, gallery or crop app, copies each chosen
 * picture into the app's own picture folder and hands those file paths to the listener.
 */
public class ImageSelectorActivity extends Activity {

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PICK = 2;
    private static final int REQUEST_CROP = 3;
    private static final int REQUEST_PERMISSION = 4;
    /**
     * Side in pixels of the square picture the crop app is asked to produce.
     */
    private static final int CROP_SIZE = 300;

    private static final String STATE_OUTPUT = "output";

    /**
     * ImageSelector.takeListener clears its static field, so a recreated activity must get the
     * listener back through onRetainNonConfigurationInstance instead.
     */
    private PictuerSelecterListener mListener;
    private int mMode;
    private boolean mCrop;
    private int mMax;
    /**
     * MediaStore entry the camera or crop app writes into; it is set before each such launch and
     * read back when the result arrives.
     */
    private Uri mOutputUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object retained = getLastNonConfigurationInstance();
        mListener = retained instanceof PictuerSelecterListener
                ? (PictuerSelecterListener) retained : ImageSelector.takeListener();
        // Without extras the request falls back to multi-pick mode, no crop and a maximum of 1.
        mMode = getIntent().getIntExtra(ImageSelector.EXTRA_MODE, ImageSelector.MODE_MULTI);
        mCrop = getIntent().getBooleanExtra(ImageSelector.EXTRA_CROP, false);
        mMax = getIntent().getIntExtra(ImageSelector.EXTRA_MAX, 1);
        // A recreated activity already has a request in flight, so it only restores the output URI
        // and waits for the result instead of launching a second time.
        if (savedInstanceState != null) {
            mOutputUri = savedInstanceState.getParcelable(STATE_OUTPUT);
            return;
        }
        if (mMode == ImageSelector.MODE_CAMERA) {
            // The runtime permission check applies only from API 23 (M); older versions go
            // straight to the camera.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION);
            } else {
                startCamera();
            }
        } else {
            startPick();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_OUTPUT, mOutputUri);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return mListener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any answer to the camera permission request leads on to startCamera.
        if (requestCode == REQUEST_PERMISSION) {
            startCamera();
        }
    }

    /**
     * A new, empty entry in the shared pictures, for the camera or crop app to write into.
     */
    private Uri newImageUri() {
        ContentValues values = new ContentValues();
        // The display name is built from the current time in milliseconds, as IMG_<millis>.jpg.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private void startCamera() {
        try {
            mOutputUri = newImageUri();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputUri);
            // These grants let the camera app write to and read back the MediaStore URI this app
            // created.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException | SecurityException e) {
            // A missing camera app, or an insert or launch that is refused, ends the request with
            // a toast instead of a crash.
            fail("无法打开相机");
        }
    }

    private void startPick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Multiple selection is only asked for in multi mode with a maximum above 1;
        // onActivityResult still trims whatever comes back to mMax.
        if (mMode == ImageSelector.MODE_MULTI && mMax > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        try {
            startActivityForResult(intent, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            fail("无法打开相册");
        }
    }

    /**
     * Starts the crop app on the picture; false when there is none.
     */
    private boolean startCrop(Uri source) {
        // resolveActivity below decides whether any installed app handles this action. The extras
        // ask for a 1:1 crop scaled to CROP_SIZE square, saved as JPEG to EXTRA_OUTPUT rather than
        // returned as data.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", "JPEG");
        // With no crop app the caller goes on to deliver the uncropped picture.
        if (intent.resolveActivity(getPackageManager()) == null) {
            return false;
        }
        try {
            // A fresh entry is made only once a crop app is known to exist; it replaces the camera
            // entry held in mOutputUri.
            mOutputUri = newImageUri();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CROP);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On cancel or failure the empty MediaStore entry made for the camera or crop app is
        // removed, and the activity finishes without calling the listener.
        if (resultCode != RESULT_OK) {
            if ((requestCode == REQUEST_CAMERA || requestCode == REQUEST_CROP) && mOutputUri != null) {
                getContentResolver().delete(mOutputUri, null, null);
            }
            finish();
            return;
        }
        List<Uri> uris = new ArrayList<Uri>();
        if (requestCode == REQUEST_CAMERA || requestCode == REQUEST_CROP) {
            // Camera and crop results are read from the URI this activity supplied, not from data.
            uris.add(mOutputUri);
        } else if (requestCode == REQUEST_PICK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                // Multiple picks come as ClipData and the loop stops at mMax, e.g. 5 picked with
                // mMax 3 keeps the first 3; a single pick comes through getData.
                for (int i = 0; i < clip.getItemCount() && uris.size() < mMax; i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        if (uris.isEmpty()) {
            finish();
            return;
        }
        // Crop runs at most once, since a REQUEST_CROP result skips this step, and only the first
        // URI is cropped; if startCrop returns false the uncropped pictures are delivered.
        if (mCrop && requestCode != REQUEST_CROP && startCrop(uris.get(0))) {
            return;
        }
        deliver(uris);
    }

    /**
     * Pictures that fail to copy are dropped, so the listener gets only the paths that were
     * written, and the failure toast appears only when none were.
     */
    private void deliver(List<Uri> uris) {
        List<String> paths = new ArrayList<String>();
        for (Uri uri : uris) {
            String path = copyToFile(uri);
            if (path != null) {
                paths.add(path);
            }
        }
        if (paths.isEmpty()) {
            fail("读取图片失败");
            return;
        }
        // mListener is null when neither the retained instance nor ImageSelector supplied one; the
        // copies are still made and the activity just finishes.
        if (mListener != null) {
            mListener.onPictuerSelected(paths);
        }
        finish();
    }

    /**
     * Copies the picture into the app's picture folder and returns that file's path.
     */
    private String copyToFile(Uri uri) {
        // Prefers the app-specific external Pictures folder and falls back to internal storage
        // when getExternalFilesDir returns null.
        File dir = getExternalFilesDir("Pictures");
        if (dir == null) {
            dir = new File(getFilesDir(), "Pictures");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // The URI's hash is added to the time so that names differ when several pictures are
        // copied within the same millisecond.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + "_" + Math.abs(uri.hashCode()) + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            // openInputStream can return null for a provider with no data; that picture is then
            // skipped by deliver.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            return null;
        } finally {
            // Both streams are closed here whether the copy succeeded or not.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    /**
     * Toast and finish without calling the listener, the same outcome a caller sees on cancel.
     */
    private void fail(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        finish();
    }
}
