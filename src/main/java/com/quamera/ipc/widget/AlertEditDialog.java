/*
 * Reuses the alert layout widget_alert_dialog and makes its edit field visible in builder. builder
 * must run first, because the setters and show use the views and dialog it creates. The positive
 * button never dismisses on its own: the caller reads the input with getMsg inside its positive
 * listener and calls dismiss once the input is accepted. show adds the button divider only when
 * both buttons are visible.
 */
package com.quamera.ipc.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.quamera.tgoov.R;

/**
 * A dialog with a title, an optional content text and a text input. The positive button only
 * runs its listener (the caller checks the input and calls dismiss); the negative one closes the
 * dialog first.
 */
public class AlertEditDialog {

	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private TextView txt_content;
	private EditText edit_msg;
	private TextView btn_neg;
	private TextView btn_pos;
	private View btn_line;

	public AlertEditDialog(Context context) {
		this.context = context;
	}

	public AlertEditDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.widget_alert_dialog, null);
		txt_title = (TextView) view.findViewById(R.id.widget_alert_title);
		// The alert's message view serves here as the content text above the input.
		txt_content = (TextView) view.findViewById(R.id.widget_alert_msg);
		edit_msg = (EditText) view.findViewById(R.id.widget_alert_edit);
		edit_msg.setVisibility(View.VISIBLE);
		btn_neg = (TextView) view.findViewById(R.id.widget_alert_negative);
		btn_pos = (TextView) view.findViewById(R.id.widget_alert_positive);
		btn_line = view.findViewById(R.id.widget_alert_btn_line);

		dialog = new Dialog(context, R.style.LodingDialog);
		int width = context.getResources().getDisplayMetrics().widthPixels * 4 / 5;
		dialog.setContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		return this;
	}

	public AlertEditDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public AlertEditDialog setTitle(String title) {
		txt_title.setText(title);
		txt_title.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertEditDialog setContent(String content) {
		txt_content.setText(content);
		txt_content.setVisibility(View.VISIBLE);
		return this;
	}

	/** Puts the given text in the input. */
	public AlertEditDialog setMsg(String msg) {
		edit_msg.setText(msg);
		// Moves the cursor to the end so that typing continues after the preset text.
		edit_msg.setSelection(edit_msg.getText().length());
		return this;
	}

	public AlertEditDialog setEmptyMsg() {
		edit_msg.setText("");
		return this;
	}

	public String getMsg() {
		// The current input text, read at call time.
		return edit_msg.getText().toString();
	}

	public AlertEditDialog setPositiveButton(String text, View.OnClickListener listener) {
		btn_pos.setText(text);
		btn_pos.setVisibility(View.VISIBLE);
		// The listener is set as given, so a click keeps the dialog open until the caller calls
		// dismiss.
		btn_pos.setOnClickListener(listener);
		return this;
	}

	public AlertEditDialog setNegativeButton(String text, final View.OnClickListener listener) {
		btn_neg.setText(text);
		btn_neg.setVisibility(View.VISIBLE);
		btn_neg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes before the caller's listener runs; the listener must not be null.
				dialog.dismiss();
				listener.onClick(v);
			}
		});
		return this;
	}

	public void show() {
		// With both buttons visible the divider is shown; with one button it stays as the layout
		// has it.
		if (btn_pos.getVisibility() == View.VISIBLE && btn_neg.getVisibility() == View.VISIBLE) {
			btn_line.setVisibility(View.VISIBLE);
		}
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
