/*
 * Wraps a Dialog built from the caller's layout in a fixed style. Back presses and outside touches
 * cannot dismiss it, so closeDialog is the only way to hide it.
 */
package com.quamera.ipc.view;

import android.app.Dialog;
import android.content.Context;

import com.quamera.tgoov.R;

public class LoadingDialog {
	private Dialog dialog;
	public LoadingDialog( Context context,int contentlayoutId){
			dialog = new Dialog(context, R.style.LodingDialog);				
			dialog.setContentView(contentlayoutId);						
			dialog.setCanceledOnTouchOutside(false);			
			dialog.setCancelable(false);
	}
	public void showDialog() {
	 try {
		if (dialog != null)
				 dialog.show();
	} catch (Exception e) {
		
	}

	}
	public void closeDialog() {
		try {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		} catch (Exception e) {
			return;
		}
	}
}
