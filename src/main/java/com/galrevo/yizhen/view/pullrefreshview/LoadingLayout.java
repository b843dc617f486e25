/*
 * Builds a centered row with an arrow glyph, a small progress spinner, and a column holding a hint
 * line and a "last updated" line; the header or footer flag picks the arrow direction and the
 * wording. setState records the state, keeps a hidden flag between calls, sets the container's
 * visibility, then hands off to showState to swap the hint text and choose between arrow and
 * spinner. onPull only fades the container while it is being pulled. getContentSize reports the
 * measured height for the refresh threshold.
 */
package com.galrevo.yizhen.view.pullrefreshview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新的头部和上拉加载的底部共用的布局：一个箭头、一个进度圈、一行提示文字，
 * 头部还有一行"最后更新"时间。setState(State) 切换文字和可见性。
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {

	/** 头部(下拉刷新)还是底部(上拉加载) */
	private final boolean mIsHeader;
	/** 当前状态 */
	private State mCurState = State.NONE;
	/** 设为 INVISIBLE 后指示器一直不画，直到状态回到 NONE */
	private boolean mHidden = false;

	/**
	 * All indicator views sit in this container, so its visibility (INVISIBLE state) and its alpha
	 * (onPull) act on everything at once.
	 */
	private LinearLayout mContainer;
	private TextView mArrowView;
	private ProgressBar mProgressBar;
	private TextView mHintView;
	private TextView mTimeView;

	public LoadingLayout(Context context, boolean isHeader) {
		super(context);
		mIsHeader = isHeader;
		init(context);
	}

	private void init(Context context) {
		int padding = dp(context, 12);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		mContainer.setGravity(Gravity.CENTER);
		mContainer.setPadding(padding, padding, padding, padding);

		// The arrow is a text glyph, so showArrow flips it by rotating the view rather than by
		// swapping an image.
		mArrowView = new TextView(context);
		mArrowView.setText(mIsHeader ? "↓" : "↑");
		mArrowView.setTextColor(Color.GRAY);
		mArrowView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mArrowView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(
				dp(context, 24), dp(context, 24));
		arrowParams.rightMargin = dp(context, 8);
		mContainer.addView(mArrowView, arrowParams);

		// The spinner starts GONE; only the REFRESHING and LOADING states show it.
		mProgressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleSmall);
		mProgressBar.setVisibility(View.GONE);
		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
				dp(context, 24), dp(context, 24));
		progressParams.rightMargin = dp(context, 8);
		mContainer.addView(mProgressBar, progressParams);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		mHintView = new TextView(context);
		mHintView.setTextColor(Color.DKGRAY);
		mHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mHintView.setGravity(Gravity.CENTER);
		texts.addView(mHintView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Stays GONE until setLastUpdatedLabel gets non-empty text, and that method ignores
		// footers, so a footer never shows this line.
		mTimeView = new TextView(context);
		mTimeView.setTextColor(Color.GRAY);
		mTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mTimeView.setGravity(Gravity.CENTER);
		mTimeView.setVisibility(View.GONE);
		texts.addView(mTimeView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mContainer.addView(texts, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		addView(mContainer, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		// showState is called directly rather than setState, so mCurState stays NONE and mHidden
		// stays false after construction.
		showState(State.RESET);
	}

	private static int dp(Context context, int value) {
		// Adds 0.5 before truncating so the result rounds to the nearest pixel, e.g. 12dp at
		// density 2.625 gives 31.5 + 0.5 = 32.
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 最后更新时间，只有头部显示；空文字时隐藏这一行。
	 */
	public void setLastUpdatedLabel(CharSequence label) {
		if (!mIsHeader) {
			return;
		}
		if (TextUtils.isEmpty(label)) {
			mTimeView.setVisibility(View.GONE);
		} else {
			mTimeView.setText("最后更新：" + label);
			mTimeView.setVisibility(View.VISIBLE);
		}
	}

	/** 当前提示文字 */
	public CharSequence getHintText() {
		return mHintView.getText();
	}

	@Override
	public State getState() {
		return mCurState;
	}

	@Override
	public int getContentSize() {
		// Before the first measure the container reports 0, so the frame's own measured height is
		// tried; both can still be 0, and 0 is returned in that case.
		int height = mContainer.getMeasuredHeight();
		if (height <= 0) {
			height = getMeasuredHeight();
		}
		return height;
	}

	/**
	 * 拉动时调用，scale 为拉出的距离与内容高度之比：内容随之渐显。
	 */
	@Override
	public void onPull(float scale) {
		// Clamps scale to 0..1 and maps it to alpha 0.3..1, e.g. scale 0.5 gives 0.65 and scale 2
		// gives 1.0.
		float alpha = scale < 0 ? 0 : (scale > 1 ? 1 : scale);
		mContainer.setAlpha(0.3f + 0.7f * alpha);
	}

	@Override
	public void setState(State state) {
		if (state == null) {
			return;
		}
		// Once INVISIBLE is set, the flag survives every later state except NONE, so later states
		// cannot make the container visible again.
		if (state == State.INVISIBLE) {
			mHidden = true;
		} else if (state == State.NONE) {
			mHidden = false;
		}
		mCurState = state;
		mContainer.setVisibility(mHidden ? View.INVISIBLE : View.VISIBLE);
		showState(state);
	}

	private void showState(State state) {
		switch (state) {
		case PULL_TO_REFRESH:
			mHintView.setText(mIsHeader ? "下拉刷新" : "上拉加载更多");
			showArrow(false);
			break;
		case RELEASE_TO_REFRESH:
			mHintView.setText(mIsHeader ? "松开刷新" : "松开加载更多");
			showArrow(true);
			break;
		case REFRESHING:
		case LOADING:
			mHintView.setText(mIsHeader ? "正在刷新…" : "正在加载…");
			mArrowView.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			break;
		case NO_MORE_DATA:
			mHintView.setText("没有更多了");
			mArrowView.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.GONE);
			break;
		// Only the spinner is stopped; the hint text and the arrow keep whatever the previous
		// state left.
		case INVISIBLE:
			mProgressBar.setVisibility(View.GONE);
			break;
		default:
			// NONE, RESET: 回到初始提示
			mHintView.setText(mIsHeader ? "下拉刷新" : "上拉加载更多");
			showArrow(false);
			// Restores full opacity after onPull may have faded the container.
			mContainer.setAlpha(1f);
			break;
		}
	}

	/** 显示箭头，released 为真时箭头转向(松手即刷新) */
	private void showArrow(boolean released) {
		mProgressBar.setVisibility(View.GONE);
		mArrowView.setVisibility(View.VISIBLE);
		// Rotation is set absolutely rather than added, so repeated calls with the same flag leave
		// the arrow still.
		mArrowView.setRotation(released ? 180f : 0f);
	}
}
