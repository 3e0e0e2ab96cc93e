/*
 * Abstract activity base that gives subclasses a shared image loader and reports every options
 * item as unhandled.
 */
package com.talmetro.isoftsmiley.ilocker.util;

import android.app.Activity;
import android.view.MenuItem;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseActivity extends Activity {

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

}
