package com.talmetro.isoftsmiley.ilocker.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.talmetro.isoftsmiley.ilocker.activity.LockStylePreviewActivity;

/**
 * The pattern lock with the two photos set on the photo pattern design screen as its dots: the
 * Base64 PNG strings stored under "set_pp_normal_shaped" (normal) and "set_pp_light_shaped"
 * (joined). The password screen is only reached once both are stored. Its CallBack is
 * Lock9View.CallBack.
 */
public class Lock9ViewPhotoPattern extends Lock9View {

	public Lock9ViewPhotoPattern(Context context) {
		super(context);
	}

	public Lock9ViewPhotoPattern(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected Drawable loadNormalDot() {
		return loadPhoto("set_pp_normal_shaped");
	}

	@Override
	protected Drawable loadJoinedDot() {
		return loadPhoto("set_pp_light_shaped");
	}

	private Drawable loadPhoto(String key) {
		return new BitmapDrawable(getResources(), LockStylePreviewActivity.decodeBase64(Utils.getPref(getContext(), key, null)));
	}
}
