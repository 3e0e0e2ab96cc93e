/*
 * Supplies cells that each show one drawable resource from an array of resource ids. The position
 * serves as both the item and its id.
 */
package com.talmetro.isoftsmiley.ilocker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import colorflash.emojilockscreen.R;

public class EmojiSelAdapter extends BaseAdapter {

	private static LayoutInflater inflater = null;
	private Context appContext;
	private Integer[] images = null;

	public EmojiSelAdapter(Context context, Integer[] images) {
		this.images = images;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A cell is inflated only when none is offered for reuse. Its ImageView is cached in the
		// tag, so a later bind only swaps the resource.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_sel_emoji, null);
			holder = new ViewHolder();
			holder.ivImage = (ImageView) convertView
					.findViewById(R.id.img_view_emoji);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each array element is taken as a drawable resource id. Position is expected to be below
		// getCount().
		holder.ivImage.setImageResource(images[position]);

		return convertView;
	}

	public class ViewHolder {
		public ImageView ivImage;
	}

}
