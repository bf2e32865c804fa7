/*
 * Keeps direct references to a device row's views, so a recycled row is refilled without searching
 * for them again; the public fields are filled by whoever inflates the row.
 */
package com.quamera.ipc.bean;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of one device row, kept as the row's tag.
 */
public class DevItemHolder {
    public RelativeLayout itemLayout;
    public TextView devicename;
    public RelativeLayout settingBtn;
    public ImageView playBtn;
    public View isOffLine;
    public LinearLayout offLineText;
    public RelativeLayout deleteBtn;
    public ImageView yuanState;
}
