/*
 * Checks the main screen's entry points under Robolectric with native graphics. The style grid
 * marks the stored style and opens a preview for a tapped one, the password and wallpaper rows
 * open their screens, and the more-apps list fills from JSON served over local HTTP. Started
 * activities are read back from the shadow and are never run. The first test also renders the
 * laid-out screen to target/launch.png.
 */
package com.talmetro.isoftsmiley.ilocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import colorflash.emojilockscreen.R;

import com.sun.net.httpserver.HttpServer;
import com.talmetro.isoftsmiley.ilocker.activity.LockStylePreviewActivity;
import com.talmetro.isoftsmiley.ilocker.activity.MainActivity;
import com.talmetro.isoftsmiley.ilocker.activity.SelectPasswordStyleActivity;
import com.talmetro.isoftsmiley.ilocker.activity.SelectWallpaperActivity;
import com.talmetro.isoftsmiley.ilocker.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void launcherMarksStoredStyleAndOpensItsPreview() throws Exception {
        // Stores style position 4 before the activity is built, so the grid reads it when it first
        // binds.
        Utils.setPref(RuntimeEnvironment.getApplication(), Utils.PRF_Set_Style_Position, 4);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gvMainStyles);

        // The grid holds 30 styles; the stored position shows its selection image and position 0
        // checks an unselected cell.
        assertEquals(30, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, marker(grid, 4));
        assertEquals(View.GONE, marker(grid, 0));

        // The view argument may be null here; position and id 7 reach the click listener, and the
        // preview must get that position as its extra, where -1 would mean it is missing.
        grid.performItemClick(null, 7, 7);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LockStylePreviewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(7, started.getIntExtra("position", -1));

        // The README's start command: a picture of the launcher screen.
        shadowOf(Looper.getMainLooper()).idle();
        // Once the looper has idled, the decor view has a real size, which the bitmap copies;
        // draw() then paints the whole window into it through the canvas.
        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // Creates the output directory if it is absent; the result is ignored because the
        // directory may already exist.
        new File("target").mkdirs();
        // try-with-resources closes the stream even if compress throws; PNG is lossless, so
        // quality 100 has no effect.
        try (OutputStream out = new FileOutputStream("target/launch.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void entriesOpenTheirScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.relMainPassword).performClick();
        assertEquals(SelectPasswordStyleActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.relMainWallpaper).performClick();
        assertEquals(SelectWallpaperActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreAppsListShowsServedRows() throws Exception {
        // Serves the stand-in list where more_apps_url points.
        final byte[] body = Files.readAllBytes(Paths.get("stubs/more_apps.json"));
        // Binds port 8765 on the loopback address, which must be free; a backlog of 0 takes the
        // system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        // Every request to the path gets status 200, the exact byte count, and then the file's
        // bytes.
        server.createContext("/more_apps.json", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // The server answers on its own thread, so the activity's request is served while the test
        // thread waits.
        server.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ListView list = (ListView) activity.findViewById(R.id.lvMainApps);
            // Polls at most 100 times, 50 ms apart (about five seconds), idling the main looper
            // each time so the loaded result reaches the list; it stops as soon as an adapter is
            // set.
            for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(list.getAdapter());
            // The served file gives three rows: row 0 shows the rate icon and row 1 the download
            // icon.
            assertEquals(3, list.getAdapter().getCount());
            assertEquals(R.drawable.ic_star_rate, installIcon(list, 0));
            assertEquals(R.drawable.ic_download, installIcon(list, 1));

            // Tapping row 1 must open its store page through a market: URI.
            list.performItemClick(null, 1, 1);
            assertEquals("market://details?id=com.example.photoframes",
                    shadowOf(activity).getNextStartedActivity().getData().toString());
        } finally {
            // Stopping in finally frees the port even when an assertion fails, so a later run can
            // bind it again.
            server.stop(0);
        }
    }

    private static int marker(GridView grid, int position) {
        // Builds a fresh cell for the position, with no recycled view, and returns the visibility
        // of its selection image.
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.imgViewSelectGridImage).getVisibility();
    }

    private static int installIcon(ListView list, int position) {
        ImageView icon = (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.btnAdAppInstall);
        // Reads which drawable resource the row's install icon was created from, through
        // Robolectric's drawable shadow.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
