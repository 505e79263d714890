/*
 * Launches WelcomeActivity, advances the main looper one second and, if that started another
 * activity, launches that one, then prints the shown screen's class and visible texts. It then
 * lays the decor view out at 480 by 800, draws it into an ARGB bitmap using native graphics and
 * writes target/screen.png.
 */
package com.zenvotra.eschool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zenvotra.eschool.ui.WelcomeActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: starts the REST stand-in, launches WelcomeActivity, lets it run to the
 * screen it opens, prints that screen's visible texts and writes target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity shown = launch(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
        idleFor(1000);
        Intent next = shadowOf(app).getNextStartedActivity();
        // Only one hop is followed; if nothing was started, the welcome screen itself is printed
        // and drawn.
        if (next != null) {
            shown = launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        View root = shown.getWindow().getDecorView();
        System.out.println("Screen: " + shown.getClass().getName());
        for (String text : texts(root)) {
            System.out.println("  " + text);
        }
        // The decor view is measured and laid out at the bitmap's exact size, so the drawing fills
        // the 480 by 800 picture.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
