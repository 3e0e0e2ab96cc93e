package com.talmetro.isoftsmiley.ilocker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import colorflash.emojilockscreen.CropActivity;
import colorflash.emojilockscreen.R;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: picks a photo the way a user does, through the gallery and CropActivity. */
public class PhotoPicker {

    /** A solid PNG file of the given colour and size, as a file Uri. */
    public static Uri pngFile(String name, int color, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Taps the view (with the storage permission granted), picks the photo in the gallery,
     * confirms the crop and hands the result back to the screen.
     */
    public static void pick(Activity screen, View tap, Uri photo) {
        deliver(screen, openGallery(screen, tap), photo);
    }

    /** Taps the view (with the storage permission granted) and returns the gallery request. */
    public static Intent openGallery(Activity screen, View tap) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tap.performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        return gallery;
    }

    /** Hands the photo to the screen as the gallery's answer, then confirms the crop. */
    public static void deliver(Activity screen, Intent gallery, Uri photo) {
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
        Intent cropIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), cropIntent.getComponent().getClassName());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
        crop.findViewById(R.id.btnCropDone).performClick();
        shadowOf(screen).receiveResult(cropIntent, shadowOf(crop).getResultCode(), null);
    }
}
