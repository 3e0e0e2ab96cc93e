package com.talmetro.isoftsmiley.ilocker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import colorflash.emojilockscreen.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ImageGridAdapter extends BaseAdapter {

	private static LayoutInflater inflater = null;
	private Context appContext;
	private Integer[] images = null;
	private int width = 0, height = 0;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Selected position. It starts at 0, so the first cell is marked until setSelectedPosition is
	 * called.
	 */
	private int pos;

	public ImageGridAdapter(Context context, Integer[] images, int width,
			int height) {
		this.images = images;
		this.width = width;
		this.height = height;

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

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_grid_image, null);
			holder = new ViewHolder();
			holder.ivImage = (ImageView) convertView
					.findViewById(R.id.imgViewGridImage);
			holder.ivYes = (ImageView) convertView
					.findViewById(R.id.imgViewSelectGridImage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The size is reapplied on every bind, recycled cells included. FIT_XY stretches the
		// bitmap to exactly width by height, ignoring its aspect ratio.
		holder.ivImage.setLayoutParams(new RelativeLayout.LayoutParams(width,
				height));
		holder.ivImage.setScaleType(ImageView.ScaleType.FIT_XY);
		// A final copy is needed so the anonymous listener below can capture the holder.
		final ViewHolder viewHolder = holder;
		// A late image is dropped when the cell has been bound to another image since.
		holder.ivImage.setTag("drawable://" + images[position]);
		imageLoader.loadImage("drawable://" + images[position],
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (imageUri.equals(viewHolder.ivImage.getTag()))
							viewHolder.ivImage.setImageBitmap(loadedImage);
					}
				});
		// Visibility is set in both branches because a recycled cell may still carry the mark from
		// another position.
		if (pos == position) {
			holder.ivYes.setVisibility(View.VISIBLE);
		} else {
			holder.ivYes.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void setSelectedPosition(int pos) {
		this.pos = pos;
	}

	public class ViewHolder {
		public ImageView ivImage, ivYes;
	}

}
