/*
 * Lets the user pick a start and an end date-time and hands both back to the calling screen.
 * Tapping either row opens a date picker, then a 24-hour time picker starting at 00:00; the picked
 * numbers are joined into startTime or endTime, normalized through the shared SimpleDateFormat and
 * shown in oldpwd_text or newpwd_text. Confirm returns the two displayed texts as "startTime" and
 * "endTime" extras with RESULT_OK. The title back button and the system back button also return
 * RESULT_OK, but with an empty Intent.
 */
package com.quamera.ipc.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quamera.ipc.util.ScreenUtil;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.tgoov.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DeviceTimeSelectActivity extends BaseActivity {
    private TitleBarView setting_pwd_bar;
    private TextView oldpwd_text, newpwd_text;
    private RelativeLayout addConfirm_btn;
    private RelativeLayout dsdfasdaef1, dsdfasdaef2;
    private String startTime = "";
    private String endTime = "";
    /**
     * Shared by both pickers: it parses the joined string and formats it again, which pads
     * single-digit fields.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selecttime);
        initView();
        dsdfasdaef1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared on every tap so a second pick does not append to the first.
                startTime = "";
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, matching what DatePickerDialog expects.
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker arg0, int pickedYear, int pickedMonth, int dayOfMonth) {

                        // pickedMonth is zero-based, so month index 2 is written as 3; the day is
                        // not padded here.
                        startTime = startTime + pickedYear + "-" + (pickedMonth + 1) + "-" + dayOfMonth;

                        // The time picker opens only after a date is set; cancelling it leaves
                        // startTime holding just the date and the label unchanged.
                        new TimePickerDialog(DeviceTimeSelectActivity.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                startTime = startTime + " " + hourOfDay + ":" + minute;
                                try {
                                    // Round trip through sdf pads the fields, so hour 9 and minute
                                    // 7 joined as "9:7" display as "09:07"; a parse failure is
                                    // printed and the label keeps its old text.
                                    oldpwd_text.setText(sdf.format(sdf.parse(startTime)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 0, 0, true).show();
                    }
                };
                // Theme 0 selects the default dialog theme; the picker opens on today.
                DatePickerDialog dialog = new DatePickerDialog(DeviceTimeSelectActivity.this, 0, listener, year, month, day);
                dialog.show();
            }
        });

        dsdfasdaef2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the start row, writing to endTime and newpwd_text.
                endTime = "";
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker arg0, int pickedYear, int pickedMonth, int dayOfMonth) {
                        endTime = endTime + pickedYear + "-" + (pickedMonth + 1) + "-" + dayOfMonth;
                        new TimePickerDialog(DeviceTimeSelectActivity.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                // Appended only after the date part, so endTime is complete only
                                // once both pickers are confirmed.
                                endTime = endTime + " " + hourOfDay + ":" + minute;
                                try {
                                    // A failed parse leaves newpwd_text showing its previous
                                    // value.
                                    newpwd_text.setText(sdf.format(sdf.parse(endTime)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 0, 0, true).show();
                    }
                };
                DatePickerDialog dialog = new DatePickerDialog(DeviceTimeSelectActivity.this, 0, listener, year, month, day);
                dialog.show();
            }
        });

        addConfirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Reads the labels, not the fields, so an unpicked time returns whatever the
                // layout shows; the values are stored as CharSequence extras.
                intent.putExtra("startTime", oldpwd_text.getText());
                intent.putExtra("endTime", newpwd_text.getText());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initTitleBar() {
        setting_pwd_bar = (TitleBarView) findViewById(R.id.setting_pwd_bar);
        setting_pwd_bar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        setting_pwd_bar.setTitleText(R.string.device_file_diytime);
        setting_pwd_bar.setBtnLeftImage(R.drawable.back);
        setting_pwd_bar.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Returns RESULT_OK with no extras, the same as the back key.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = ScreenUtil.getStatusBarHeight(getBaseContext());
            setting_pwd_bar.setTitleTopMaging(statusBarHeight);
        }
    }

    public void initView() {
        initTitleBar();
        oldpwd_text = (TextView) findViewById(R.id.oldpwd_text);
        newpwd_text = (TextView) findViewById(R.id.newpwd_text);
        addConfirm_btn = (RelativeLayout) findViewById(R.id.addConfirm_btn);
        dsdfasdaef1 = (RelativeLayout) findViewById(R.id.dsdfasdaef1);
        dsdfasdaef2 = (RelativeLayout) findViewById(R.id.dsdfasdaef2);
    }

    @Override
    public void onBackPressed() {
        // Overrides the default back handling so the caller still gets RESULT_OK, with an empty
        // Intent.
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
