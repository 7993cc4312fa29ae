/*
 * Lays out up to MAX queued keywords as TextViews of random size and colour, one per equal-height
 * row at a random horizontal offset. With type 1, each word also flies in from the view's centre.
 * feedKeyword queues, and go2Show lays the words out and empties the queue. If the view has no
 * size yet, go2Show records the request, and onSizeChanged replays it once the view is measured.
 */
package com.lee.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A keyword cloud: the fed keywords are shown as clickable TextViews, one per row at a random
 * horizontal place, flying in from the centre.
 */
public class KeywordsFlow extends FrameLayout {

	/** The most keywords feedKeyword takes. */
	public static int MAX = 10;

	private static final int[] COLORS = { Color.rgb(0x4E, 0x7A, 0x27), Color.rgb(0xD3, 0x54, 0x00),
			Color.rgb(0x1F, 0x5F, 0xA8), Color.rgb(0x8E, 0x24, 0xAA), Color.rgb(0xB0, 0x1E, 0x1E) };

	/**
	 * The queue is cleared after every layout, so each go2Show shows only what was fed since the
	 * previous one.
	 */
	private final List<String> keywords = new ArrayList<String>();
	private final Random random = new Random();
	private long duration = 800;
	private View.OnClickListener itemClickListener;
	/**
	 * Set when go2Show runs before layout; pendingType keeps the animation type for the replay.
	 */
	private boolean pending;
	private int pendingType;

	public KeywordsFlow(Context context) {
		super(context);
	}

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setOnItemClickListener(View.OnClickListener listener) {
		this.itemClickListener = listener;
	}

	/** Queues a keyword for the next go2Show; false once MAX are queued. */
	public boolean feedKeyword(String keyword) {
		if (keywords.size() >= MAX) {
			return false;
		}
		return keywords.add(keyword);
	}

	/** Shows the queued keywords (animation type 1: fly in from the centre). */
	public void go2Show(int animType) {
		// Rows and offsets can't be computed without a size, so showing waits for onSizeChanged.
		if (getWidth() == 0 || getHeight() == 0) {
			pending = true;
			pendingType = animType;
			return;
		}
		removeAllViews();
		// Math.max keeps the division valid for an empty queue. For example, a height of 600 with
		// 10 keywords gives rows 60 px high.
		int rows = Math.max(1, keywords.size());
		int rowHeight = getHeight() / rows;
		for (int i = 0; i < keywords.size(); i++) {
			TextView tv = new TextView(getContext());
			tv.setText(keywords.get(i));
			// The size runs from 15 to 22 sp, since nextInt(8) gives 0 to 7.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15 + random.nextInt(8));
			tv.setTextColor(COLORS[random.nextInt(COLORS.length)]);
			tv.setSingleLine(true);
			tv.setClickable(true);
			tv.setOnClickListener(itemClickListener);
			int textWidth = (int) tv.getPaint().measureText(keywords.get(i)) + 1;
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Keeps each word inside the width: a width of 720 and a 120 px word give offsets 0 to
			// 599. A word wider than the view gets offset 0.
			lp.leftMargin = random.nextInt(Math.max(1, getWidth() - textWidth));
			// Centres the text in its row using the text size in pixels; a row smaller than the
			// text puts it at the row's top.
			lp.topMargin = i * rowHeight + Math.max(0, (rowHeight - (int) tv.getTextSize()) / 2);
			addView(tv, lp);
			if (animType == 1) {
				AnimationSet set = new AnimationSet(true);
				// Each word starts at the view's centre and moves to its place while it grows from
				// nothing and fades in.
				set.addAnimation(new TranslateAnimation(getWidth() / 2f - lp.leftMargin, 0,
						getHeight() / 2f - lp.topMargin, 0));
				set.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f));
				set.addAnimation(new AlphaAnimation(0f, 1f));
				set.setDuration(duration);
				tv.startAnimation(set);
			}
		}
		keywords.clear();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (pending && w > 0 && h > 0) {
			pending = false;
			// Posted rather than called directly, so the views are added after the current layout
			// pass ends.
			post(() -> go2Show(pendingType));
		}
	}
}
