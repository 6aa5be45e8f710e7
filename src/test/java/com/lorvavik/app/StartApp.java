/*
 * Launches MainActivity as the launcher does against the PortalServer from PortalTestCase, waits
 * until the texts 热点新闻1 and ℃ are shown, then prints every visible non-empty text and renders the
 * decor view to a PNG.
 */
package com.lorvavik.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvavik.app.ui.MainActivity;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the app in its host (not a test; `mvn -B test -Dtest=StartApp`): the portal stand-in,
 * the launcher start of MainActivity, then the screen's texts on the console and its picture in
 * target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends PortalTestCase {

    @Test
    public void run() throws Exception {
        // Both location properties are set before launchMain, so they already hold when
        // MainActivity is created.
        System.setProperty("location.city", "北京市");
        System.setProperty("location.address", "北京市东城区正义路2号");
        MainActivity main = launchMain();
        final View root = main.getWindow().getDecorView();
        // waitFor runs the main looper between checks, so results posted by worker threads get
        // handled; it fails after five seconds.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return findText(root, "热点新闻1") != null && findText(root, "℃") != null;
            }
        });
        print(root);
        // The bitmap takes the decor view's laid-out size, 360x640 dp at xhdpi from the Config
        // qualifiers, so 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen written to target/screen.png");
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Invisible subtrees are skipped whole, and TextViews with empty text are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
