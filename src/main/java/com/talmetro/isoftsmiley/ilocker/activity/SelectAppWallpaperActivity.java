/*
 * The grid is built from AppConst.arrPics with cells sized from the display. A tap decodes the
 * full resource, encodes it through SelectWallpaperActivity.encodeTobase64 and stores it under two
 * keys, then closes with the back transition. LockScreenActivity reads set_bit_wallpaper_all as
 * its background, so the choice takes effect on the next lock.
 */
package com.talmetro.isoftsmiley.ilocker.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import colorflash.emojilockscreen.R;

import com.talmetro.isoftsmiley.ilocker.adapter.ImageGridAdapterAppWallpaper;
import com.talmetro.isoftsmiley.ilocker.util.AppConst;
import com.talmetro.isoftsmiley.ilocker.util.Utils;

/**
 * The app's own wallpapers (AppConst.arrPics) in a grid. A tap stores the image as Base64 PNG
 * under set_bit_wallpaper_app and set_bit_wallpaper_all and returns to SelectWallpaperActivity.
 */
public class SelectAppWallpaperActivity extends AppCompatActivity {

    private ImageView imgBack;
    private GridView gridView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_app_wallpaper);

        imgBack = (ImageView) findViewById(R.id.imgBack);
        gridView = (GridView) findViewById(R.id.gridViewAppWallpaper);

        // Three cells a row, each a third of the screen in both directions, so a cell keeps the
        // screen's shape.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Example: a 1080x1920 screen gives 360x640 cells.
        gridView.setAdapter(new ImageGridAdapterAppWallpaper(this, AppConst.arrPics,
                metrics.widthPixels / 3, metrics.heightPixels / 3));

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so this button gets the same slide-right transition
                // as the Back key.
                onBackPressed();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes arrPics directly; this holds only because the adapter was
                // built from the same array. The resource is decoded at full size, not at cell
                // size.
                String encodedImage = SelectWallpaperActivity.encodeTobase64(
                        BitmapFactory.decodeResource(getResources(), AppConst.arrPics[position]));
                Utils.setPref(getApplicationContext(), "set_bit_wallpaper_app", encodedImage);
                // Writing the _all key as well replaces any wallpaper stored earlier from another
                // source.
                Utils.setPref(getApplicationContext(), "set_bit_wallpaper_all", encodedImage);
                Toast.makeText(getApplicationContext(), "Wallpaper set successfully!", Toast.LENGTH_SHORT).show();
                finish();
                // Called after finish so the close uses the slide-right pair instead of the
                // default transition.
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }
}
