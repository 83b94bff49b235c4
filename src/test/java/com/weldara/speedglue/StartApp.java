/*
 * Launches the main screen and reports what it shows. It prints the menu entries, the current
 * title and the video titles, then draws the window into a bitmap and writes it out as a PNG.
 */
package com.weldara.speedglue;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (not one of the tests): runs the app from its launcher under
 * Robolectric against the video API stand-in, prints what the main screen shows and saves a
 * picture of it as target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHarness {

    @Test
    public void start() throws Exception {
        VideoListActivityDrawerLayout activity = launch();
        // Runs the services started at launch before anything is read from the screen.
        runStartedServices();
        // Lets the image loader fetch the thumbnails before the picture is taken.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            // Each pass idles the main looper, so results posted back to it during the two seconds
            // get handled.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("Menu: " + String.join(", ", menu(activity)));
        System.out.println("Title: " + ((android.widget.TextView) activity.findViewById(R.id.current_category)).getText());
        System.out.println("Videos:");
        for (String title : titles(list(activity, R.id.videos_listview))) {
            System.out.println("  " + title);
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and ARGB_8888 keeps full colour and
        // alpha. The NATIVE graphics mode on the class makes draw() produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist. The quality of 100 has no effect on PNG, which is lossless.
        try (FileOutputStream png = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Picture of the main screen: target/main-screen.png");
    }
}
