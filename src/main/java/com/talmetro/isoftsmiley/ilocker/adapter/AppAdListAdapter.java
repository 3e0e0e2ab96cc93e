/*
 * Binds each entry of a JSON array of app descriptions to a list row. Each row shows the entry's
 * app_name and p_name text, loads its icon_url image through the shared Universal Image Loader
 * instance, and picks an action icon by comparing the row's package text with this app's own
 * package name. Rows are recycled: the child views are looked up once and kept in a ViewHolder
 * stored as the row view's tag.
 */
package com.talmetro.isoftsmiley.ilocker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import colorflash.emojilockscreen.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppAdListAdapter extends BaseAdapter {
	private LayoutInflater l_Inflater;
	private JSONArray apps;
	private JSONObject currentApp = null;
	private Context context;
    private ImageLoader imageLoader = ImageLoader.getInstance();

	public AppAdListAdapter(Context context, JSONArray apps) {
		this.apps = apps;
		l_Inflater = LayoutInflater.from(context);
        this.context = context;
	}

	@Override
	public int getCount() {
		// The row count follows the array's current length on every call, so entries added to the
		// same JSONArray show up after the list is refreshed.
		return this.apps.length();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = l_Inflater.inflate(R.layout.app_ad_list_item, null);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.txtAdAppTitle);
			holder.packageView = (TextView) convertView.findViewById(R.id.txtAdAppPackage);
			holder.logoView = (ImageView) convertView.findViewById(R.id.imgAdAppLogo);
            holder.installButton = (ImageView) convertView.findViewById(R.id.btnAdAppInstall);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

        // Each read has its own try block, so a missing key is only logged. The view it would fill
        // keeps whatever text it held from the recycled row.
        try {
            this.currentApp = this.apps.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            holder.titleView.setText(currentApp.getString("app_name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            holder.packageView.setText(currentApp.getString("p_name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Stays null when icon_url is absent, and is still handed to displayImage below.
        String logoUrl = null;
        try {
            logoUrl = currentApp.getString("icon_url");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Compares the text already set on the view, not the JSON value. A row whose package
        // equals this app's own package gets the star icon; every other row gets the download
        // icon.
        if (holder.packageView.getText().toString().equals(context.getPackageName())) {
            holder.installButton.setImageResource(R.drawable.ic_star_rate);
        } else {
            holder.installButton.setImageResource(R.drawable.ic_download);
        }

		imageLoader.displayImage(logoUrl, holder.logoView);
		return convertView;
	}

	/**
	 * Caches the four child views of one inflated row, so reuse skips the findViewById lookups.
	 */
	static class ViewHolder {
		TextView titleView;
		TextView packageView;
		ImageView logoView;
        ImageView installButton;
	}


}
