/*
 * Launches TopLevelActivity under Robolectric with native graphics and the audio shadows
 * installed. It lets the app run for three seconds, then lays the decor view out at 1920 px. It
 * prints the visible view tree and draws the screen into a 1080×1920 PNG at target/screenshot.png.
 * print walks the tree depth-first, and idName turns a view id into its resource entry name where
 * one exists.
 */
package cos.mos.youtubeplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import stubs.media.AudioDevice;

/**
 * The start command (see README): launches the Application and TopLevelActivity under Robolectric
 * with the stand-ins running, prints what the screen shows and saves target/screenshot.png.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {AudioDevice.WavExtractor.class, AudioDevice.Speaker.class})
public class Start {
    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void start() throws Exception {
        AppHost.setUpDevice();
        AudioDevice.install();
        ActivityController<TopLevelActivity> controller = Robolectric.buildActivity(TopLevelActivity.class).setup();
        TopLevelActivity activity = controller.get();
        AppHost.run(Duration.ofSeconds(3));
        View root = activity.getWindow().getDecorView();
        // The layout height matches the 1920 px bitmap, so the drawing fills it.
        AppHost.layout(root, 1920);
        System.out.println("Application: " + activity.getApplication().getClass().getName());
        System.out.println("Screen: " + activity.getClass().getName());
        print(root, "");
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    private static void print(View view, String indent) {
        // An invisible view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() != View.NO_ID && view.getResources() != null ? idName(view) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // A view with neither id nor text prints nothing but is still descended into, and its
        // children are indented one level deeper.
        if (!text.isEmpty() || !id.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }

    private static String idName(View view) {
        try {
            return " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
