/*
 * Two Robolectric checks of the app-wallpaper path. The first drives the wallpaper screen into the
 * app-wallpaper grid, taps a cell, checks both stored keys, then brings the first screen back and
 * compares the image it shows. The second reuses one grid cell for two positions while ImageLoader
 * loads asynchronously, and checks that the slower first load does not overwrite the second
 * picture.
 */
package com.talmetro.isoftsmiley.ilocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import colorflash.emojilockscreen.R;

import com.talmetro.isoftsmiley.ilocker.activity.SelectAppWallpaperActivity;
import com.talmetro.isoftsmiley.ilocker.activity.SelectWallpaperActivity;
import com.talmetro.isoftsmiley.ilocker.adapter.ImageGridAdapterAppWallpaper;
import com.talmetro.isoftsmiley.ilocker.util.AppConst;
import com.talmetro.isoftsmiley.ilocker.util.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.android.controller.ActivityController;

/** Choosing one of the app's wallpapers from the wallpaper screen. */
@RunWith(RobolectricTestRunner.class)
public class AppWallpaperTest {

    @Test
    public void tappedWallpaperIsStoredAndShown() {
        // setup() runs create, start, resume and visible, so the layout and its click listeners
        // are ready.
        ActivityController<SelectWallpaperActivity> controller =
                Robolectric.buildActivity(SelectWallpaperActivity.class).setup();
        SelectWallpaperActivity wallpaper = controller.get();
        wallpaper.findViewById(R.id.relSelectApp).performClick();
        // The click does not open anything under Robolectric; it only records the Intent, which is
        // then used to build the next screen by hand.
        Intent intent = shadowOf(wallpaper).getNextStartedActivity();
        assertEquals(SelectAppWallpaperActivity.class.getName(), intent.getComponent().getClassName());
        // Moves the first screen into the background, so restart below replays a real return to
        // it.
        controller.pause().stop();

        SelectAppWallpaperActivity app = Robolectric.buildActivity(SelectAppWallpaperActivity.class, intent).setup().get();
        GridView grid = (GridView) app.findViewById(R.id.gridViewAppWallpaper);
        assertEquals(AppConst.arrPics.length, grid.getAdapter().getCount());
        // Position 5 requires arrPics to hold at least six pictures.
        int position = 5;
        grid.performItemClick(grid.getChildAt(position), position, position);

        String expected = SelectWallpaperActivity.encodeTobase64(
                BitmapFactory.decodeResource(app.getResources(), AppConst.arrPics[position]));
        // Ensures picture 5 encodes differently from picture 0, so a tap that stored the wrong
        // index would fail the next asserts.
        assertNotEquals(SelectWallpaperActivity.encodeTobase64(
                BitmapFactory.decodeResource(app.getResources(), AppConst.arrPics[0])), expected);
        assertEquals(expected, Utils.getPref(app, "set_bit_wallpaper_app", null));
        assertEquals(expected, Utils.getPref(app, "set_bit_wallpaper_all", null));
        // finish() only marks the activity as finishing; nothing is torn down here.
        assertTrue(app.isFinishing());

        // Replays the lifecycle of coming back. The expectation is that the wallpaper screen shows
        // the stored set_bit_wallpaper_app image again.
        controller.restart().start().resume();
        Bitmap shown = ((BitmapDrawable) ((ImageView) wallpaper.findViewById(R.id.imgViewSelectApp)).getDrawable()).getBitmap();
        // sameAs compares pixels, because decoding creates a new Bitmap object each time.
        assertTrue(shown.sameAs(SelectWallpaperActivity.decodeBase64(expected)));
    }

    /** A grid cell rebound to another wallpaper keeps it when the first one's late load arrives. */
    @Test
    public void reboundCellKeepsItsOwnWallpaper() throws Exception {
        android.app.Application context = RuntimeEnvironment.getApplication();
        // The 100x150 cell size does not matter to the cache key below, which uses the screen
        // size.
        ImageGridAdapterAppWallpaper adapter = new ImageGridAdapterAppWallpaper(context, AppConst.arrPics, 100, 150);
        // A null convertView makes the adapter inflate a fresh cell and start the load for
        // wallpaper 0.
        View cell = adapter.getView(0, null, null);
        // Wallpaper 1 is already in memory, so it is shown at once, while wallpaper 0 still loads.
        Bitmap one = BitmapFactory.decodeResource(context.getResources(), AppConst.arrPics[1]);
        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        ImageLoader.getInstance().getMemoryCache().put(MemoryCacheUtils.generateKey("drawable://" + AppConst.arrPics[1],
                new ImageSize(screen.widthPixels, screen.heightPixels)), one);
        adapter.getView(1, cell, null);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Polls for at most 500 * 10 ms = 5 s while the main looper has nothing queued, that is,
        // until the background load of wallpaper 0 posts its result.
        for (int wait = 0; wait < 500 && main.isIdle(); wait++) {
            Thread.sleep(10);
        }
        // Runs the posted display tasks, including the late one for wallpaper 0.
        main.idle();
        // Cleared so the planted bitmap cannot leak into later tests through the shared singleton.
        ImageLoader.getInstance().clearMemoryCache();
        // Identity rather than pixel comparison, because only the exact object planted in the
        // cache proves picture 1 is still the one shown.
        assertTrue(one == ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.imgViewGridImage)).getDrawable()).getBitmap());
    }
}
