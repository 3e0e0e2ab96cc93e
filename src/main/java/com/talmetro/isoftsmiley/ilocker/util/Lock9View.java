package com.talmetro.isoftsmiley.ilocker.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import colorflash.emojilockscreen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pattern lock: nine dots in a 3x3 grid filling the view. The finger joins dots by dragging over
 * them, each dot once. When it lifts, CallBack.onFinish gets the joined dots in order, one
 * character each, '1' to '9' row by row, and the pattern clears. The dots are the drawables whose
 * ids are stored under "set_shape_ori" (normal) and "set_shape_hover" (joined).
 */
public class Lock9View extends View {

	public interface CallBack {
		void onFinish(String password);
	}

	private CallBack callBack;
	private Drawable normalDot, joinedDot;
	/**
	 * Indices 0 to 8 of the joined dots, in the order they were joined.
	 */
	private final List<Integer> joined = new ArrayList<Integer>();
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float fingerX, fingerY;

	public Lock9View(Context context) {
		this(context, null);
	}

	public Lock9View(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(Color.WHITE);
		linePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		refreshPattern();
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * Loads the normal and joined dots again and redraws.
	 */
	public void refreshPattern() {
		normalDot = loadNormalDot();
		joinedDot = loadJoinedDot();
		invalidate();
	}

	protected Drawable loadNormalDot() {
		return ContextCompat.getDrawable(getContext(), Utils.getPref(getContext(), "set_shape_ori", R.drawable.shape_pattern_1_ori));
	}

	protected Drawable loadJoinedDot() {
		return ContextCompat.getDrawable(getContext(), Utils.getPref(getContext(), "set_shape_hover", R.drawable.shape_pattern_1_hover));
	}

	private float centerX(int dot) {
		return (dot % 3 + 0.5f) * getWidth() / 3f;
	}

	private float centerY(int dot) {
		return (dot / 3 + 0.5f) * getHeight() / 3f;
	}

	/**
	 * Half the side of a dot: a dot takes 60% of the smaller side of its cell.
	 */
	private float radius() {
		return Math.min(getWidth(), getHeight()) / 10f;
	}

	/**
	 * The dot under (x, y), or -1.
	 */
	private int dotAt(float x, float y) {
		for (int i = 0; i < 9; i++) {
			if (Math.hypot(x - centerX(i), y - centerY(i)) <= radius()) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		fingerX = event.getX();
		fingerY = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				int dot = dotAt(fingerX, fingerY);
				if (dot >= 0 && !joined.contains(dot)) {
					joined.add(dot);
				}
				break;
			case MotionEvent.ACTION_UP:
				StringBuilder password = new StringBuilder();
				for (int d : joined) {
					password.append(d + 1);
				}
				joined.clear();
				// A lift that joined no dot is no pattern. The design screen shows the view with
				// no callback.
				if (password.length() > 0 && callBack != null) {
					callBack.onFinish(password.toString());
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				joined.clear();
				break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 1; i < joined.size(); i++) {
			canvas.drawLine(centerX(joined.get(i - 1)), centerY(joined.get(i - 1)), centerX(joined.get(i)), centerY(joined.get(i)), linePaint);
		}
		if (!joined.isEmpty()) {
			int last = joined.get(joined.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, linePaint);
		}
		int r = (int) radius();
		for (int i = 0; i < 9; i++) {
			Drawable dot = joined.contains(i) ? joinedDot : normalDot;
			dot.setBounds((int) centerX(i) - r, (int) centerY(i) - r, (int) centerX(i) + r, (int) centerY(i) + r);
			dot.draw(canvas);
		}
	}
}
