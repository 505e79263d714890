/*
 * Runs a decode loop: onResume starts a decode thread and the camera once the preview surface
 * exists. Each preview frame is asked for one at a time and decoded on that thread, and the
 * outcome is posted back to the main thread. A miss asks for the next frame, and the first hit
 * goes to handleResult, which stops everything and finishes. Gallery pictures are decoded on the
 * main thread with the same reader. mDone and the surface and permission flags decide whether the
 * camera may start.
 */
package library.zxing.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zenvotra.common.ease.ui.AddContactActivity;
import com.zenvotra.common.ease.ui.PublicGroupsSeachActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a QR code from the camera preview, or from a picture picked from the gallery. The app's
 * own codes open their screens: "users" + imId (MyQRCodeActivity) opens AddContactActivity and
 * "group" + groupId (GroupQRCodeActivity) opens PublicGroupsSeachActivity, each with the id as
 * extra "msg". Any other text is shown in a toast. The text is also set as result extra "result".
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Request codes that tell the gallery result and the permission answer apart in their
     * callbacks.
     */
    private static final int REQUEST_PICK_IMAGE = 0x31;
    private static final int REQUEST_CAMERA_PERMISSION = 0x32;
    /**
     * Checked in handleResult in this order: "users" first, then "group".
     */
    private static final String PREFIX_USER = "users";
    private static final String PREFIX_GROUP = "group";

    private SurfaceView mSurfaceView;
    private Camera mCamera;
    private boolean mHasSurface;
    /**
     * Set by the first decoded result; it stops further frame requests and repeated handling.
     * onResume clears it.
     */
    private boolean mDone;
    /**
     * After one refusal, startCamera does not ask again while this instance lives; the gallery
     * path still works.
     */
    private boolean mPermissionDenied;
    /**
     * Used by the decode thread for frames and by the main thread for gallery pictures, so every
     * use locks on it.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created in each onResume and quit in onPause; mDecodeHandler is null while paused, which
     * onPreviewFrame checks.
     */
    private HandlerThread mDecodeThread;
    private Handler mDecodeHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // TRY_HARDER spends more time per image to find codes that are harder to read.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        mReader.setHints(hints);
        setContentView(buildContentView());
    }

    private View buildContentView() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mSurfaceView = new SurfaceView(this);
        root.addView(mSurfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // 12 dp in pixels, e.g. 24 px at a density of 2.0.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        LinearLayout top = new LinearLayout(this);
        // ARGB colour: black with alpha 0x99 (153 of 255), so the preview shows through.
        top.setBackgroundColor(0x99000000);
        top.setGravity(Gravity.CENTER_VERTICAL);
        TextView back = new TextView(this);
        back.setText("返回");
        back.setTextColor(Color.WHITE);
        back.setTextSize(16);
        back.setPadding(pad, pad, pad, pad);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        top.addView(back);
        TextView title = new TextView(this);
        title.setText("扫一扫");
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        // Zero width with weight 1 lets the title fill the space between the two buttons and stay
        // centered.
        top.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView album = new TextView(this);
        album.setText("相册");
        album.setTextColor(Color.WHITE);
        album.setTextSize(16);
        album.setPadding(pad, pad, pad, pad);
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                // The picked image comes back in onActivityResult under REQUEST_PICK_IMAGE.
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }
        });
        top.addView(album);
        root.addView(top, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        TextView hint = new TextView(this);
        hint.setText("将二维码放入取景框内，即可自动扫描");
        hint.setTextColor(Color.WHITE);
        hint.setGravity(Gravity.CENTER);
        hint.setPadding(pad, pad, pad, pad);
        hint.setBackgroundColor(0x99000000);
        root.addView(hint, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return root;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDone = false;
        mDecodeThread = new HandlerThread("qr-decode");
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper());
        SurfaceHolder holder = mSurfaceView.getHolder();
        // A surface kept across a pause can be used at once; otherwise the camera starts in
        // surfaceCreated.
        if (mHasSurface) {
            startCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        stopCamera();
        if (mDecodeThread != null) {
            mDecodeThread.quit();
            mDecodeThread = null;
            mDecodeHandler = null;
        }
        // The callback is removed only while still waiting for a surface; once a surface exists it
        // stays registered so surfaceDestroyed can clear mHasSurface.
        if (!mHasSurface) {
            mSurfaceView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against a second start while the surface is already known.
        if (!mHasSurface) {
            mHasSurface = true;
            startCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The next onResume then waits for surfaceCreated before opening the camera.
        mHasSurface = false;
    }

    private boolean hasCameraPermission() {
        // Before Android M (API 23), permissions are granted at install, so no runtime check is
        // needed.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void startCamera(SurfaceHolder holder) {
        // Calling this when the camera is already open does nothing.
        if (mCamera != null) {
            return;
        }
        if (!hasCameraPermission()) {
            if (!mPermissionDenied) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            }
            return;
        }
        try {
            // Opens the first back-facing camera; the call returns null on a device without one,
            // and then nothing starts.
            mCamera = Camera.open();
            if (mCamera == null) {
                return;
            }
            mCamera.setPreviewDisplay(holder);
            // Turns only the displayed preview for portrait; the frame bytes handed to
            // onPreviewFrame stay in sensor orientation.
            mCamera.setDisplayOrientation(90);
            Camera.Parameters parameters = mCamera.getParameters();
            // Continuous focus is set only when supported; otherwise the camera keeps its default
            // mode.
            if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes()
                    .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
            }
            mCamera.startPreview();
            // Starts the frame loop; later frames are asked for only after a decode misses.
            requestFrame();
        } catch (Exception e) {
            // Releases a camera that opened but failed during setup, so a later start can try
            // again.
            stopCamera();
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    private void stopCamera() {
        if (mCamera != null) {
            // Cleared before release so no pending frame reaches a released camera.
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An empty result array counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Without a surface, surfaceCreated starts the camera later.
                if (mHasSurface) {
                    startCamera(mSurfaceView.getHolder());
                }
            } else {
                mPermissionDenied = true;
                Toast.makeText(this, "没有相机权限，可从相册选择二维码图片", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void requestFrame() {
        if (mCamera != null && !mDone) {
            // A one-shot callback delivers a single frame, so at most one frame is being decoded
            // at any time.
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // No data, or a decoder already shut down by onPause: just ask for another frame.
        if (data == null || mDecodeHandler == null) {
            requestFrame();
            return;
        }
        // The raw bytes carry no size; with the default NV21 format the first width*height bytes
        // are luminance, e.g. 921600 bytes for 1280x720.
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        mDecodeHandler.post(new Runnable() {
            @Override
            public void run() {
                // The whole frame is the area searched, not mirrored.
                final String text = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                        width, height, false));
                // The result is handled on the main thread, where the camera and mDone are used.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (text != null) {
                            handleResult(text);
                        } else {
                            requestFrame();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picture is decoded on the main thread; an empty pick or a cancelled pick does
        // nothing.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Bitmap bitmap = loadBitmap(data.getData());
            String text = bitmap == null ? null : decode(bitmap);
            if (text != null) {
                handleResult(text);
            } else {
                Toast.makeText(this, "未发现二维码", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads the picked picture, scaled down so its longer side is at most about 1024 px.
     */
    private Bitmap loadBitmap(Uri uri) {
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions, without allocating pixels.
            options.inJustDecodeBounds = true;
            in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            // The first pass used up the stream, so it is opened again for the real decode.
            in.close();
            int sample = 1;
            // Doubles until the longer side fits: 4000x3000 gives 4000, 2000, then 1000 at sample
            // 4, so the picture loads at about 1000x750.
            while (Math.max(options.outWidth, options.outHeight) / sample > 1024) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }

    /**
     * The text of the code in the picture, or null when none is found.
     */
    private String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel, as RGBLuminanceSource expects.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return decode(new RGBLuminanceSource(width, height, pixels));
    }

    private String decode(LuminanceSource source) {
        try {
            Result result;
            // The hints set in onCreate are reused for every image.
            synchronized (mReader) {
                result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            }
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        } finally {
            synchronized (mReader) {
                // Clears the reader's state from this image before the next one is decoded.
                mReader.reset();
            }
        }
    }

    private void handleResult(String text) {
        // A second result, for example from a frame already in flight, is ignored.
        if (mDone) {
            return;
        }
        mDone = true;
        stopCamera();
        Intent result = new Intent();
        result.putExtra("result", text);
        // Set before finish() so the caller receives the text whichever branch runs below.
        setResult(RESULT_OK, result);
        // The prefix alone is not enough: "users123" opens AddContactActivity with "123" as msg,
        // and a bare "users" falls through to the toast.
        if (text.startsWith(PREFIX_USER) && text.length() > PREFIX_USER.length()) {
            Intent intent = new Intent(this, AddContactActivity.class);
            intent.putExtra("msg", text.substring(PREFIX_USER.length()));
            startActivity(intent);
        } else if (text.startsWith(PREFIX_GROUP) && text.length() > PREFIX_GROUP.length()) {
            Intent intent = new Intent(this, PublicGroupsSeachActivity.class);
            intent.putExtra("msg", text.substring(PREFIX_GROUP.length()));
            startActivity(intent);
        } else if (!TextUtils.isEmpty(text)) {
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
        finish();
    }
}
