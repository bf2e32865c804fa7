/*
 * Draws a switch in onDraw on top of CompoundButton's checked state. Measuring asks for 50 by 30
 * dp, and drawing paints a pill-shaped track with a white knob whose side follows isChecked.
 * Clicks reach CompoundButton's own toggling, which calls setChecked and so triggers the redraw.
 */
package com.quamera.ipc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.quamera.tgoov.R;

/**
 * An on/off switch: a rounded track, coloured when checked, with the knob at the right when
 * checked and at the left when not. A click toggles it.
 */
public class UISwitchButton extends CompoundButton {

	private static final int WIDTH_DP = 50;
	private static final int HEIGHT_DP = 30;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF track = new RectF();

	public UISwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without clickable, taps would not reach CompoundButton's toggling.
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		float density = getResources().getDisplayMetrics().density;
		// resolveSize keeps 50 by 30 dp unless the parent's spec forces a size or caps it lower.
		setMeasuredDimension(resolveSize((int) (WIDTH_DP * density), widthMeasureSpec),
				resolveSize((int) (HEIGHT_DP * density), heightMeasureSpec));
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float density = getResources().getDisplayMetrics().density;
		float w = WIDTH_DP * density;
		float h = HEIGHT_DP * density;
		float left = (getWidth() - w) / 2;
		float top = (getHeight() - h) / 2;
		track.set(left, top, left + w, top + h);
		paint.setColor(isChecked() ? getResources().getColor(R.color.title_bar_backgroundcolor) : 0xFFBDBDBD);
		// Alpha is set after the colour because setColor replaces alpha; a disabled switch draws
		// at 100 of 255.
		paint.setAlpha(isEnabled() ? 255 : 100);
		canvas.drawRoundRect(track, h / 2, h / 2, paint);
		// The knob is inset 2 dp from the track edge, and its centre sits h/2 from the chosen end,
		// e.g. 15 dp in at density 1.
		float radius = h / 2 - 2 * density;
		float cx = isChecked() ? track.right - h / 2 : track.left + h / 2;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, track.centerY(), radius, paint);
	}
}
