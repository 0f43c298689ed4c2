/*
 * Starts the app through Host the way a launcher intent would, then reports what the main screen
 * shows. It prints the class names of the running activity, service and fragment, then every
 * visible non-empty text found by walking the view tree, and finally saves a PNG rendering of the
 * whole window. It runs with native graphics so that drawing produces real pixels.
 */
package wdtc.com.app.equalizer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import unnamed.BassEqualizerFragment;

/**
 * The README's start command: opens the app as its launcher would, prints the texts that the
 * screen shows and writes target/main-screen.png. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host host = new Host().start();
        BassEqualizerFragment fragment = host.activity.get().fragment;
        System.out.println("Activity: " + host.activity.get().getClass().getName());
        System.out.println("Service: " + host.service.get().getClass().getName());
        System.out.println("Fragment: " + fragment.getClass().getName());
        View root = host.activity.get().getWindow().getDecorView();
        printTexts(root);
        // The decor view must already be laid out with a nonzero size, which Host.start's setup
        // provides; Bitmap.createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the stream fails to open if the
        // target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/main-screen.png");
    }

    private static void printTexts(View view) {
        // Returns on GONE and INVISIBLE alike, so the children of a hidden container are never
        // printed, even ones that are visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
