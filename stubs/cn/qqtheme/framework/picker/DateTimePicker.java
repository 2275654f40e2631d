/*
 * Stand-in for AndroidPicker's cn.qqtheme.framework.picker.DateTimePicker (served by no registry): the
 * year, month and day wheels of DatePicker followed by 24-hour hour and minute wheels; confirm hands
 * all five, month to minute as two digits, to the listener (see WheelPicker).
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;

import java.util.Calendar;

public class DateTimePicker extends DatePicker {

    public interface OnDateTimePickListener {
    }

    public interface OnYearMonthDayTimePickListener extends OnDateTimePickListener {
        void onDateTimePicked(String year, String month, String day, String hour, String minute);
    }

    private int hour, minute;
    private OnDateTimePickListener onDateTimePickListener;
    private android.widget.NumberPicker hourWheel, minuteWheel;

    /**
     * mode: the caller's hour mode; the hour wheel always has 24 hours.
     */
    public DateTimePicker(Activity activity, int mode) {
        super(activity, YEAR_MONTH_DAY);
        Calendar now = Calendar.getInstance();
        hour = now.get(Calendar.HOUR_OF_DAY);
        minute = now.get(Calendar.MINUTE);
    }

    /**
     * Years startYear..endYear, whole years.
     */
    public void setRange(int startYear, int endYear) {
        setRangeStart(startYear, 1, 1);
        setRangeEnd(endYear, 12, 31);
    }

    public void setSelectedItem(int year, int month, int day, int hour, int minute) {
        setSelectedItem(year, month, day);
        this.hour = hour;
        this.minute = minute;
    }

    public void setOnDateTimePickListener(OnDateTimePickListener listener) {
        onDateTimePickListener = listener;
    }

    @Override
    protected void addWheels(LinearLayout row) {
        super.addWheels(row);
        hourWheel = addWheel(row);
        setLabels(hourWheel, numbers(0, 23, 2), hour);
        minuteWheel = addWheel(row);
        setLabels(minuteWheel, numbers(0, 59, 2), minute);
    }

    @Override
    protected void onConfirm() {
        readWheels();
        if (onDateTimePickListener instanceof OnYearMonthDayTimePickListener) {
            ((OnYearMonthDayTimePickListener) onDateTimePickListener).onDateTimePicked(String.valueOf(year),
                    format(month, 2), format(day, 2), format(picked(hourWheel), 2), format(picked(minuteWheel), 2));
        }
    }
}
