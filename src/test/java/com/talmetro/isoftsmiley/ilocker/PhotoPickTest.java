/*
 * Drives DesignGridPhotoPasswordActivity's photo pick end to end under Robolectric. A tap on the
 * photo either asks for the storage permission or opens the gallery. The gallery's answer starts
 * CropActivity, and CropActivity's result code decides whether the screen stores the photo. pick
 * and handBack split the chain so a test can act on the crop screen in between; pick must run
 * first, because it leaves the crop request in cropIntent for handBack. The checks read the stored
 * Base64 prefs back and compare them with the screen's own decoding and masking.
 */
package com.talmetro.isoftsmiley.ilocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import colorflash.emojilockscreen.CropActivity;
import colorflash.emojilockscreen.R;

import com.talmetro.isoftsmiley.ilocker.activity.CropSource;
import com.talmetro.isoftsmiley.ilocker.activity.DesignGridPhotoPasswordActivity;
import com.talmetro.isoftsmiley.ilocker.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/** The photo pick chain of the grid photo screen: permission, gallery, CropActivity, prefs. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickTest {

    /**
     * Built fresh for each test in setUp, after the shared statics are cleared.
     */
    private DesignGridPhotoPasswordActivity activity;
    /**
     * The crop request pick saw the screen start; handBack answers with it, so Robolectric can
     * match the result to the request code the screen used.
     */
    private Intent cropIntent;

    @Before
    public void setUp() {
        // Both statics outlive a test and are shared between screens, so they are cleared first to
        // keep one test's bitmap from reaching the next test's screen.
        CropSource.bitmap = null;
        CropActivity.cropped = null;
        activity = Robolectric.buildActivity(DesignGridPhotoPasswordActivity.class).setup().get();
    }

    /** A 40x20 PNG: blue at the sides, the colour given in the centred 20x20 square. */
    private Uri pngFile(String name, int centre) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // Worked example: the centre colour spans x 10 to 29 of 40. That is exactly the square of
        // side min(40, 20) = 20, offset by (40 - 20) / 2 = 10, so a stored photo in the centre
        // colour at all four corners shows the blue sides were cut away.
        for (int x = 10; x < 30; x++) {
            for (int y = 0; y < 20; y++) {
                bitmap.setPixel(x, y, centre);
            }
        }
        // Written to the app's cache dir and handed over as a file Uri, the form the gallery
        // answer carries as its data.
        File file = new File(activity.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }

    /** Taps the photo, picks the file and returns the CropActivity the screen started. */
    private ActivityController<CropActivity> pick(Uri uri) {
        activity.findViewById(R.id.linPasscodeView).performClick();
        // Taking the gallery request out of Robolectric's queue leaves the crop start as the next
        // started activity below.
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The picked photo arrives as the result's data Uri, as a gallery's answer does.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
        cropIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), cropIntent.getComponent().getClassName());
        // Building from the screen's own intent gives the crop screen whatever that intent
        // carries; setup takes it through create, start and resume.
        return Robolectric.buildActivity(CropActivity.class, cropIntent).setup();
    }

    private void handBack(CropActivity crop) {
        // The crop screen must have finished itself before its result code counts.
        assertTrue(crop.isFinishing());
        // Only the result code goes back, with null data.
        shadowOf(activity).receiveResult(cropIntent, shadowOf(crop).getResultCode(), null);
    }

    @Test
    public void pickedPhotoIsCroppedAndStored() throws Exception {
        // Granted up front, so the tap goes straight to the gallery instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        CropActivity crop = pick(pngFile("red.png", Color.RED)).get();
        crop.findViewById(R.id.btnCropDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        handBack(crop);

        // The test expects the stored original to be the centred 20x20 square of the 40x20 file:
        // red at both far corners, so no blue side column survived.
        Bitmap ori = DesignGridPhotoPasswordActivity.decodeBase64(Utils.getPref(activity, "set_code_ori_", null));
        assertEquals(20, ori.getWidth());
        assertEquals(20, ori.getHeight());
        assertEquals(Color.RED, ori.getPixel(0, 0));
        assertEquals(Color.RED, ori.getPixel(19, 19));
        // The shaped pref must equal the screen's own mask, with the square grid shape, applied to
        // that original and encoded the same way.
        assertEquals(DesignGridPhotoPasswordActivity.encodeTobase64(
                        activity.makeMaskImage(ori, R.drawable.shape_photo_grid_square)),
                Utils.getPref(activity, "set_code_", null));
    }

    @Test
    public void deniedPermissionStartsNoGallery() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.linPasscodeView).performClick();
        // 200 is the request code the screen asks with; the answers below reuse it so the screen
        // takes them as its own.
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The only thing started is the permission question.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        // Answered with a denial, the screen opens nothing.
        activity.onRequestPermissionsResult(200, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Granted in the dialog, the gallery opens.
        activity.onRequestPermissionsResult(200, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void cancelledCropChangesNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A first, confirmed pick gives the prefs something that a cancelled pick could wrongly
        // overwrite.
        CropActivity crop = pick(pngFile("red.png", Color.RED)).get();
        crop.findViewById(R.id.btnCropDone).performClick();
        handBack(crop);
        String ori = Utils.getPref(activity, "set_code_ori_", null);
        String shaped = Utils.getPref(activity, "set_code_", null);
        assertNotNull(ori);

        crop = pick(pngFile("green.png", Color.GREEN)).get();
        // Back on the crop screen is the cancel path; the test expects RESULT_CANCELED from it.
        crop.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        // A crop left in the shared static by another screen must not be taken either.
        CropActivity.cropped = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        handBack(crop);
        // Both prefs must still hold the red photo, not the green file and not the planted 8x8
        // bitmap.
        assertEquals(ori, Utils.getPref(activity, "set_code_ori_", null));
        assertEquals(shaped, Utils.getPref(activity, "set_code_", null));
    }

    @Test
    public void cropWithoutBitmapFinishesCancelled() {
        // What the screen hands over when the picked file was no image.
        CropSource.bitmap = null;
        // Built with no intent and no source bitmap, the crop screen is expected to finish at
        // once, cancelled, rather than show an empty crop.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class).setup().get();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
    }
}
