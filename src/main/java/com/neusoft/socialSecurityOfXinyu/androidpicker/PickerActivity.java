/*
 * Shows one wheel picker, chosen by the static type field, and sends the user's choice back
 * through the static Cordova callbackContext. The caller fills the static fields before starting
 * the activity. onCreate reads type once and calls the matching builder, which reads the other
 * fields it needs. Every builder reached from onCreate answers the callback with the picked value,
 * or with the string "cancel", and then finishes the activity. The builders that take a View are
 * not reached from onCreate and only show a toast.
 */
package com.neusoft.socialSecurityOfXinyu.androidpicker;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.picker.DateTimePicker;
import cn.qqtheme.framework.picker.NumberPicker;
import cn.qqtheme.framework.picker.OptionPicker;
import cn.qqtheme.framework.picker.TimePicker;

import java.util.Calendar;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class PickerActivity extends Activity{

    /**
     * Both the pick path and the cancel path answer through success, so callers can tell a cancel
     * apart only by the returned string "cancel".
     */
    public static CallbackContext callbackContext;
    /**
     * Items for the "array" picker, passed to OptionPicker as given.
     */
    public static String option[];
    public static String type;
    /**
     * min, max, mid and label are read only by onNumberPicker, as the range bounds, the initially
     * selected value and the label text.
     */
    public static int min;
    public static int max;
    public static int mid;
    public static String label;
    /**
     * Captured when the activity instance is created, so the "today" defaults reflect creation
     * time.
     */
    private Calendar calendar = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Matches "number", "sex", "array", "date" and "birthday". Any other value, including
        // null, shows nothing, so the activity stays open and the callback is never answered.
        // "date" and "birthday" share one builder, which tells them apart by type.
        if ("number".equals(type))
            onNumberPicker();
        else if ("sex".equals(type))
            onOptionPicker();
        else if ("array".equals(type))
            onArrayPicker();
        else if ("date".equals(type)||"birthday".equals(type))
            onYearMonthDayPicker();

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so the back key neither closes the activity nor answers the
        // callback; only a pick or a cancel in the picker ends it.
        Log.d("liao","liao=== [PickerActivity] onBackPressed enter...");
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void onYearMonthDayPicker() {
        DatePicker picker = new DatePicker(this);
        picker.setRangeStart(1900, 1, 1);
        picker.setRangeEnd(2050, 12, 31);
        // "birthday" preselects a fixed date and "date" preselects today. Calendar.MONTH is
        // zero-based while the picker takes 1 to 12, hence the +1: a March date gives MONTH 2 and
        // selects month 3.
        if ("birthday".equals(type))
            picker.setSelectedItem(1980, 1, 1);
        else
            picker.setSelectedItem(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DATE));
        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // Joins the picker's strings with hyphens in year, month, day order.
                callbackContext.success(year+"-"+month+"-"+day);
                finish();
            }
        });
        picker.setOnCancelPickListener(new DatePicker.OnCancelPickListener() {
            @Override
            public void onCancelClick() {
                callbackContext.success("cancel");
                finish();
            }
        });
        picker.show();
    }

    /**
     * Not called from onCreate; the result only goes to a toast, and neither the activity is
     * finished nor the callback answered.
     */
    public void onYearMonthDayTimePicker(View view) {
        DateTimePicker picker = new DateTimePicker(this, 3);
        picker.setRange(2000, 2030);
        picker.setSelectedItem(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1,
                calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE));
        picker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
            @Override
            public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                showToast(year + "-" + month + "-" + day + " " + hour + ":" + minute);
            }
        });
        picker.show();
    }

    public void onYearMonthPicker(View view) {
        DatePicker picker = new DatePicker(this, DatePicker.YEAR_MONTH);
        picker.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        picker.setRangeStart(2050, 5, 20);
        picker.setRangeEnd(2020, 11, 11);
        picker.setSelectedItem(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1);
        picker.setOnDatePickListener(new DatePicker.OnYearMonthPickListener() {
            @Override
            public void onDatePicked(String year, String month) {
                showToast(year + "-" + month);
            }
        });
        picker.show();
    }

    public void onMonthDayPicker(View view) {
        DatePicker picker = new DatePicker(this, DatePicker.MONTH_DAY);
        picker.setGravity(Gravity.CENTER);
        picker.setSelectedItem(calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DATE));
        picker.setOnDatePickListener(new DatePicker.OnMonthDayPickListener() {
            @Override
            public void onDatePicked(String month, String day) {
                showToast(month + "-" + day);
            }
        });
        picker.show();
    }

    public void onTimePicker(View view) {
        TimePicker picker = new TimePicker(this, 1);
        picker.setRangeStart(9, 0);
        picker.setRangeEnd(12, 30);
        picker.setTopLineVisible(false);
        picker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
            @Override
            public void onTimePicked(String hour, String minute) {
                showToast(hour + ":" + minute);
            }
        });
        picker.show();
    }

    public void onOptionPicker(){
        // Fixed two-item list; the callback gets the chosen item's text, not its index.
        final OptionPicker picker = new OptionPicker(this, new String[]{
                "男", "女"
        });
        picker.setOffset(1);
        picker.setSelectedIndex(0);
        picker.setTextSize(16);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String item) {
                callbackContext.success(item);
                finish();
            }
        });
        picker.setOnCancelPickListener(new OptionPicker.OnCancelPickListener() {
            @Override
            public void onCancelClick() {
                callbackContext.success("cancel");
                finish();
            }
        });
        picker.show();
    }

    public void onArrayPicker(){
        final OptionPicker picker = new OptionPicker(this,option);
        picker.setOffset(1);
        picker.setSelectedIndex(0);
        picker.setTextSize(16);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String item) {
                // Answers with an object holding both the position in option and its text, e.g.
                // picking the second entry gives index 1 with that entry as name.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("index",index);
                    obj.put("name",item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callbackContext.success(obj);
                finish();
            }
        });
        picker.setOnCancelPickListener(new OptionPicker.OnCancelPickListener() {
            @Override
            public void onCancelClick() {
                callbackContext.success("cancel");
                finish();
            }
        });
        picker.show();
    }

    public void onNumberPicker() {
        final NumberPicker picker = new NumberPicker(this);
        picker.setOffset(2);
        picker.setRange(min, max);
        picker.setSelectedItem(mid);
        picker.setLabel(label);
        // Uses OptionPicker's listener type; the picked number arrives as its string form in item
        // and is sent as is.
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String item) {
                callbackContext.success(item);
                finish();
            }
        });
        picker.setOnCancelPickListener(new OptionPicker.OnCancelPickListener() {
            @Override
            public void onCancelClick() {
                callbackContext.success("cancel");
                finish();
            }
        });
        picker.show();
    }

}
