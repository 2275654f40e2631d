/*
 * Stand-in for AndroidPicker's cn.qqtheme.framework.picker.TimePicker (served by no registry): 24-hour
 * hour and minute wheels kept within the range (00:00 to 23:59 unless set; a start after the end is
 * taken the other way round); confirm hands the two-digit hour and minute to the listener (see
 * WheelPicker).
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;

import java.util.Calendar;

public class TimePicker extends WheelPicker {

    public interface OnTimePickListener {
        void onTimePicked(String hour, String minute);
    }

    private int startHour = 0, startMinute = 0;
    private int endHour = 23, endMinute = 59;
    private int hour, minute;
    private OnTimePickListener onTimePickListener;
    private android.widget.NumberPicker hourWheel, minuteWheel;

    /**
     * mode: the caller's hour mode; the hour wheel always has 24 hours.
     */
    public TimePicker(Activity activity, int mode) {
        super(activity);
        Calendar now = Calendar.getInstance();
        hour = now.get(Calendar.HOUR_OF_DAY);
        minute = now.get(Calendar.MINUTE);
    }

    public void setRangeStart(int hour, int minute) {
        startHour = hour;
        startMinute = minute;
    }

    public void setRangeEnd(int hour, int minute) {
        endHour = hour;
        endMinute = minute;
    }

    public void setOnTimePickListener(OnTimePickListener listener) {
        onTimePickListener = listener;
    }

    @Override
    protected void addWheels(LinearLayout row) {
        if (startHour * 60 + startMinute > endHour * 60 + endMinute) {
            int h = startHour, m = startMinute;
            setRangeStart(endHour, endMinute);
            setRangeEnd(h, m);
        }
        hourWheel = addWheel(row);
        hourWheel.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker wheel, int oldVal, int newVal) {
                hour = picked(wheel);
                minute = picked(minuteWheel);
                refresh();
            }
        });
        minuteWheel = addWheel(row);
        refresh();
    }

    private void refresh() {
        hour = clamp(hour, startHour, endHour);
        setLabels(hourWheel, numbers(startHour, endHour, 2), hour - startHour);
        int minuteMin = hour == startHour ? startMinute : 0;
        int minuteMax = hour == endHour ? endMinute : 59;
        minute = clamp(minute, minuteMin, minuteMax);
        setLabels(minuteWheel, numbers(minuteMin, minuteMax, 2), minute - minuteMin);
    }

    @Override
    protected void onConfirm() {
        if (onTimePickListener != null) {
            onTimePickListener.onTimePicked(format(picked(hourWheel), 2), format(picked(minuteWheel), 2));
        }
    }
}
