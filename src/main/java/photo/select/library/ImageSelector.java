package photo.select.library;

import android.content.Context;
import android.content.Intent;

import photo.select.library.inter.PictuerSelecterListener;

/**
 * Picks pictures through the platform's own apps (camera, gallery, crop) and hands their file
 * paths to the listener. The work is done by ImageSelectorActivity, which has no view of its own.
 * Nothing is reported when the user cancels.
 */
public final class ImageSelector {

    static final String EXTRA_MODE = "photo.select.MODE";
    static final String EXTRA_CROP = "photo.select.CROP";
    static final String EXTRA_MAX = "photo.select.MAX";

    static final int MODE_CAMERA = 1;
    static final int MODE_MULTI = 2;
    static final int MODE_PICK_CROP = 3;

    private static PictuerSelecterListener sListener;

    private ImageSelector() {
    }

    /**
     * Takes one photo with the camera; crop: let the user crop it to a square first.
     */
    public static void selectPictureByCamera(Context context, PictuerSelecterListener listener, boolean crop) {
        start(context, listener, MODE_CAMERA, crop, 1);
    }

    /**
     * Picks up to max pictures from the gallery.
     */
    public static void selectMultiPicture(Context context, PictuerSelecterListener listener, int max) {
        start(context, listener, MODE_MULTI, false, max);
    }

    /**
     * Picks one picture from the gallery and lets the user crop it to a square.
     */
    public static void selectPictureByCrop(Context context, PictuerSelecterListener listener) {
        start(context, listener, MODE_PICK_CROP, true, 1);
    }

    private static void start(Context context, PictuerSelecterListener listener, int mode, boolean crop, int max) {
        sListener = listener;
        Intent intent = new Intent(context, ImageSelectorActivity.class);
        intent.putExtra(EXTRA_MODE, mode);
        intent.putExtra(EXTRA_CROP, crop);
        intent.putExtra(EXTRA_MAX, max);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The listener of the running selection; it is given out once.
     */
    static PictuerSelecterListener takeListener() {
        PictuerSelecterListener listener = sListener;
        sListener = null;
        return listener;
    }
}
