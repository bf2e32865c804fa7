/*
 * Builds a title bar by inflating widget_title_bar into itself and caching its five child views,
 * then offers setters for their visibility, text, compound images, width and click listeners.
 * Every setter goes through the fields filled in the constructor, so the layout must contain each
 * looked-up id with the matching view type, or the casts fail. Where an int visibility is asked
 * for, callers pass a View constant (VISIBLE, INVISIBLE or GONE).
 */
package com.quamera.ipc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamera.tgoov.R;

/**
 * The screens' common title bar: a left and a right button that show an image and/or a text,
 * a centred title with a progress spinner beside it, and a refresh button left of the right one.
 */
public class TitleBarView extends LinearLayout {

	private TextView btnLeft;
	private TextView titleText;
	private ProgressBar progress;
	private ImageView freshBtn;
	private TextView btnRight;

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundResource(R.color.title_bar_backgroundcolor);
		// Inflating with this as root attaches the layout's views to this bar, which is why the
		// findViewById calls below can find them.
		LayoutInflater.from(context).inflate(R.layout.widget_title_bar, this);
		btnLeft = (TextView) findViewById(R.id.widget_title_left);
		titleText = (TextView) findViewById(R.id.widget_title_text);
		progress = (ProgressBar) findViewById(R.id.widget_title_progress);
		freshBtn = (ImageView) findViewById(R.id.widget_title_fresh);
		btnRight = (TextView) findViewById(R.id.widget_title_right);
	}

	public void setBgColor(int color) {
		setBackgroundColor(color);
	}

	/** Visibilities of the left button, the title, the refresh button and the right button. */
	public void setCommonTitle(int left, int title, int fresh, int right) {
		// Each argument is a View visibility constant; GONE frees the child's space, INVISIBLE
		// keeps it.
		btnLeft.setVisibility(left);
		titleText.setVisibility(title);
		freshBtn.setVisibility(fresh);
		btnRight.setVisibility(right);
	}

	public void setTitleText(int resId) {
		titleText.setText(resId);
	}

	public void setTitleTextStr(String text) {
		titleText.setText(text);
	}

	/** Pushes the bar content down, e.g. below a translucent status bar. */
	public void setTitleTopMaging(int top) {
		// Only the top padding changes; the other three sides keep their current values.
		setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
	}

	public void setProgressVisisble(int visibility) {
		progress.setVisibility(visibility);
	}

	/** Gives both buttons the bar's height as width, for image buttons. */
	public void setBtnWidth() {
		int width = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
		// The layout params are changed in place, which does not relayout by itself, hence the
		// requestLayout calls below.
		btnLeft.getLayoutParams().width = width;
		btnRight.getLayoutParams().width = width;
		btnLeft.requestLayout();
		btnRight.requestLayout();
	}

	public void setBtnLeftImage(int resId) {
		// The drawable goes in the first slot, left of the text, at its own size; a resId of 0
		// means no drawable.
		btnLeft.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
	}

	public void setBtnLeftImageGone() {
		btnLeft.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}

	public void removeBtnLeftImage() {
		btnLeft.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}

	public void setBtnLeft(int resId) {
		btnLeft.setText(resId);
	}

	public void setBtnLeft(String text) {
		btnLeft.setText(text);
	}

	public void setBtnRightImage(int resId) {
		// The drawable goes in the third slot, right of the text, unlike the left button, which
		// uses the first slot.
		btnRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
	}

	public void removeBtnRightImage() {
		btnRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}

	public void setBtnRight(int resId) {
		btnRight.setText(resId);
	}

	/** Clears both the image and the text of the right button. */
	public void setBtnRightEmpty() {
		btnRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		btnRight.setText("");
	}

	public void setBtnLeftOnclickListener(View.OnClickListener listener) {
		btnLeft.setOnClickListener(listener);
	}

	public void setBtnRightOnclickListener(View.OnClickListener listener) {
		btnRight.setOnClickListener(listener);
	}

	public TextView getBtnLeft() {
		return btnLeft;
	}

	public TextView getBtnRight() {
		return btnRight;
	}

	public void setFreshBtnVisible() {
		// Only shows the refresh button; setCommonTitle can hide it again.
		freshBtn.setVisibility(View.VISIBLE);
	}

	public ImageView getFreshBtn() {
		return freshBtn;
	}
}
