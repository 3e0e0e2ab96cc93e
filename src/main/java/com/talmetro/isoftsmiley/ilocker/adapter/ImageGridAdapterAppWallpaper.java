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

public class ImageGridAdapterAppWallpaper extends BaseAdapter {

	private static LayoutInflater inflater = null;
	private Context appContext;
	private Integer[] images = null;
	private int width = 0, height = 0;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public ImageGridAdapterAppWallpaper(Context context, Integer[] images,
			int width, int height) {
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

		// A cell is inflated only when none is offered for reuse. Its ImageView is then found once
		// and kept in the ViewHolder tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_grid_image_app_wallpaper,
					null);
			holder = new ViewHolder();
			holder.ivImage = (ImageView) convertView
					.findViewById(R.id.imgViewGridImage);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The fixed size is set on every bind, so recycled cells get it too. FIT_XY stretches the
		// bitmap to fill it regardless of aspect ratio.
		holder.ivImage.setLayoutParams(new RelativeLayout.LayoutParams(width,
				height));
		holder.ivImage.setScaleType(ImageView.ScaleType.FIT_XY);
		final ViewHolder viewHolder = holder;
		// The bitmap arrives asynchronously. The listener writes it into the holder captured for
		// this row, unless the cell has been bound to another image since.
		holder.ivImage.setTag("drawable://" + images[position]);
		imageLoader.loadImage("drawable://" + images[position],
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// equals is called on the incoming URI string because the tag is a plain
						// Object.
						if (imageUri.equals(viewHolder.ivImage.getTag()))
							viewHolder.ivImage.setImageBitmap(loadedImage);
					}
				});

		return convertView;
	}

	public class ViewHolder {
		public ImageView ivImage;
	}

}
