/*
 * Runs as a test, so the app can be started without a device. DashboardTest.launch starts the
 * first screen, and each item of the list in the content view is printed. The window's decor view
 * is then measured, laid out and drawn into a 720×1280 bitmap that is saved as PNG. That size
 * matches the configured qualifiers, 360×640 dp at xhdpi, which is 2 pixels per dp. Native
 * graphics mode makes the canvas hold real pixels.
 */
package com.Albelio.Backgroundsformessenger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (mvn -q test -Dtest=StartApp): starts the app as a launcher does,
 * prints what the main screen lists and saves the screen as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity activity = DashboardTest.launch();
        System.out.println("Started " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        // Assumes the content view's first child is a ListView; any other layout makes this throw
        // ClassCastException.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("  " + list.getItemAtPosition(i));
        }
        View screen = activity.getWindow().getDecorView();
        // EXACTLY specs force the full screen size whatever the content asks for.
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        // Lets work posted during layout run before the view is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must already exist, as it does in a Maven build, or FileOutputStream
        // throws. The quality of 100 has no effect on lossless PNG output.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as target/start-screen.png");
    }
}
