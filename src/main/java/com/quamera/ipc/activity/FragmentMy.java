/*
 * Builds the "My" tab's view and turns its controls into messages for MainActivity's handler. init
 * must run first, because onCreateView reads notifyStatus to set the switch and every listener
 * sends through mainHandler. The push switch also writes its new state into
 * MainActivity.notifyStatus, so both places agree. Clearing devices and exiting go through a
 * confirm dialog that sends its message only from the positive button, while feedback simply opens
 * FeedBackActivity with a slide transition.
 */
package com.quamera.ipc.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.quamera.ipc.util.ScreenUtil;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.ipc.view.UISwitchButton;
import com.quamera.ipc.widget.AlertDialog;
import com.quamera.tgoov.R;

/**
 * "My" tab: the push switch, feedback, clearing all devices and exiting. The work is done by
 * MainActivity's handler (5/6 push on/off, 7 exit, 20 clear all devices).
 */
public class FragmentMy extends Fragment implements View.OnClickListener {
    private Handler mainHandler;
    private String notifyStatus;

    /** Call before onCreateView; notifyStatus "1" means push is on, anything else (or null) off. */
    public void init(Handler handler, String notifyStatus)
    {
        this.mainHandler = handler;
        this.notifyStatus = notifyStatus;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        TitleBarView titleBar = (TitleBarView) view.findViewById(R.id.my_title_bar);
        // Only the second of the title bar's four parts is visible; the other three are hidden.
        titleBar.setCommonTitle(View.GONE, View.VISIBLE, View.GONE, View.GONE);
        titleBar.setTitleText(R.string.my_tab);
        // On KitKat and later the title is moved down by the status bar's height, leaving room for
        // the bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            titleBar.setTitleTopMaging(ScreenUtil.getStatusBarHeight(view.getContext()));
        }
        UISwitchButton pushSwitch = (UISwitchButton) view.findViewById(R.id.my_push_switch);
        // The state is set before the listener is attached, so the initial state sends no message;
        // a null notifyStatus leaves the switch off.
        pushSwitch.setChecked("1".equals(notifyStatus));
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The field is updated too, so a view rebuilt later by onCreateView shows the
                // latest state rather than the one passed to init.
                notifyStatus = isChecked ? "1" : "0";
                MainActivity.notifyStatus = notifyStatus;
                // In MainActivity's handler, 5 turns push on and 6 turns it off.
                mainHandler.sendEmptyMessage(isChecked ? 5 : 6);
            }
        });
        view.findViewById(R.id.my_feedback_layout).setOnClickListener(this);
        view.findViewById(R.id.my_clear_layout).setOnClickListener(this);
        view.findViewById(R.id.my_exit_layout).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_feedback_layout:
                startActivity(new Intent(getActivity(), FeedBackActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.my_clear_layout:
                // Message 20 clears all devices, and only after the user confirms.
                confirm(R.string.my_clear_desc, 20);
                break;
            case R.id.my_exit_layout:
                // Message 7 exits the app, also only after confirmation.
                confirm(R.string.my_exit_desc, 7);
                break;
            default:
                break;
        }
    }

    /** Asks first, then sends the given message to MainActivity's handler. */
    private void confirm(int msgRes, final int what)
    {
        new AlertDialog(getActivity()).builder()
                .setTitle(getResources().getString(R.string.notice))
                .setMsg(getResources().getString(msgRes))
                .setPositiveButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // what is final so that this listener can capture it; the message is sent
                        // from here and nowhere else in confirm.
                        mainHandler.sendEmptyMessage(what);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
                    // Cancel sends no message.
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }
}
