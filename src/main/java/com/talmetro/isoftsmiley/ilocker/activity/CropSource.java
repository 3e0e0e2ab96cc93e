/*
 * Static fields hand a bitmap or URI from one activity to another.
 */
package com.talmetro.isoftsmiley.ilocker.activity;

import android.graphics.Bitmap;
import android.net.Uri;

public class CropSource {
    public static Bitmap bitmap = null;
    public static Uri uri = null;
}
