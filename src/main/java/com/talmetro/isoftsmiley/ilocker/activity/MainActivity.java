/*
 * The launcher screen. The two set-up rows open their screens with a slide-left transition. The
 * style grid highlights the position stored under Utils.PRF_Set_Style_Position and re-reads it on
 * every resume. The more-apps list stays without an adapter until a background fetch parses the
 * JSON array. The fetch then sets AppConst.apps and the adapter together on the UI thread, so each
 * row's click can index AppConst.apps by its position.
 */
package com.talmetro.isoftsmiley.ilocker.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import colorflash.emojilockscreen.R;

import com.talmetro.isoftsmiley.ilocker.adapter.AppAdListAdapter;
import com.talmetro.isoftsmiley.ilocker.adapter.ImageGridAdapter;
import com.talmetro.isoftsmiley.ilocker.util.AppConst;
import com.talmetro.isoftsmiley.ilocker.util.BaseActivity;
import com.talmetro.isoftsmiley.ilocker.util.Utils;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * The launcher screen: opens the password and wallpaper set-up, shows the lock-style grid and
 * the list of more apps.
 */
public class MainActivity extends BaseActivity {

	private ImageGridAdapter styleAdapter;
	private GridView gridStyles;
	private ListView listApps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		findViewById(R.id.relMainPassword).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, SelectPasswordStyleActivity.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		findViewById(R.id.relMainWallpaper).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, SelectWallpaperActivity.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		// Three previews a row, each as tall as a phone screen is for its width.
		int width = getResources().getDisplayMetrics().widthPixels / 3;
		// Example: a 1080 px wide screen gives cells 360 wide and 360*16/9 = 640 tall. The
		// multiplication comes before the division so the truncation happens only once.
		styleAdapter = new ImageGridAdapter(this, AppConst.arrLockStylePreview, width, width * 16 / 9);
		gridStyles = (GridView) findViewById(R.id.gvMainStyles);
		gridStyles.setAdapter(styleAdapter);
		gridStyles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MainActivity.this, LockStylePreviewActivity.class);
				// The grid position doubles as the index of the style, because the adapter was
				// built straight from AppConst.arrLockStylePreview.
				intent.putExtra("position", position);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		listApps = (ListView) findViewById(R.id.lvMainApps);
		listApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// If the entry has no p_name, or no app handles the market link, the exception is
				// caught and the tap does nothing.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + AppConst.apps.getJSONObject(position).getString("p_name"))));
				} catch (Exception e) {
				}
			}
		});
		// Without a network the fetch is skipped and the list stays empty for the life of this
		// screen.
		if (AppConst.isNetworkAvailable(this)) {
			loadMoreApps(getString(R.string.more_apps_url));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Done in onResume rather than onCreate, so a style position stored while another screen
		// was on top is highlighted on return. It defaults to the first item.
		styleAdapter.setSelectedPosition(Utils.getPref(getApplicationContext(), Utils.PRF_Set_Style_Position, 0));
		styleAdapter.notifyDataSetChanged();
	}

	/**
	 * Fetches the JSON array of apps off the UI thread. On failure the list stays empty.
	 */
	private void loadMoreApps(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// The whole body is buffered in memory before parsing, because JSONArray needs
					// the complete text.
					LockStylePreviewActivity.copyStream(in, out);
					in.close();
					// A body that is not a JSON array throws here. The catch below then leaves the
					// list empty.
					final JSONArray apps = new JSONArray(out.toString("UTF-8"));
					// Views may only be touched on the UI thread. Setting AppConst.apps in the
					// same step as the adapter keeps the click handler's indexes in step with the
					// rows shown.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AppConst.apps = apps;
							listApps.setAdapter(new AppAdListAdapter(MainActivity.this, apps));
						}
					});
				} catch (Exception e) {
				}
			}
		}).start();
	}
}
