/*
 * builder inflates widget_alert_dialog and creates the dialog; it must run before any setter or
 * show, which use the views it finds. The title, message and buttons become visible only once
 * their setters run, and show adds the divider line only when both buttons are visible. Both
 * buttons go through setButton, which dismisses the dialog before running the caller's listener.
 */
package com.quamera.ipc.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.quamera.tgoov.R;

/**
 * A message dialog with an optional title and one or two buttons. A button click closes the
 * dialog and then runs the button's listener.
 */
public class AlertDialog {

	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private TextView txt_msg;
	private TextView btn_neg;
	private TextView btn_pos;
	private View btn_line;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.widget_alert_dialog, null);
		txt_title = (TextView) view.findViewById(R.id.widget_alert_title);
		txt_msg = (TextView) view.findViewById(R.id.widget_alert_msg);
		btn_neg = (TextView) view.findViewById(R.id.widget_alert_negative);
		btn_pos = (TextView) view.findViewById(R.id.widget_alert_positive);
		btn_line = view.findViewById(R.id.widget_alert_btn_line);

		dialog = new Dialog(context, R.style.LodingDialog);
		// 80% of the screen width, e.g. 1080 px gives 864 px, with the height wrapping the
		// content.
		int width = context.getResources().getDisplayMetrics().widthPixels * 4 / 5;
		dialog.setContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Dims the activity behind the dialog.
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		return this;
	}

	public AlertDialog setTitle(String title) {
		txt_title.setText(title);
		txt_title.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		txt_msg.setText(msg);
		txt_msg.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		setButton(btn_pos, text, listener);
		return this;
	}

	public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		setButton(btn_neg, text, listener);
		return this;
	}

	private void setButton(TextView btn, String text, final View.OnClickListener listener) {
		btn.setText(text);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The listener is called with no null check, so one must be given.
				listener.onClick(v);
			}
		});
	}

	public void show() {
		// The divider separates the two buttons, so a single button is shown without it.
		if (btn_pos.getVisibility() == View.VISIBLE && btn_neg.getVisibility() == View.VISIBLE) {
			btn_line.setVisibility(View.VISIBLE);
		}
		dialog.show();
	}
}
