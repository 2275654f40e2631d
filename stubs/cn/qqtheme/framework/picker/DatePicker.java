/*
 * Stand-in for AndroidPicker's cn.qqtheme.framework.picker.DatePicker (served by no registry): wheels
 * of year, month and day (mode YEAR_MONTH_DAY), year and month (YEAR_MONTH) or month and day
 * (MONTH_DAY), kept within the range (1900-01-01 to 2050-12-31 unless set; a start after the end is
 * taken the other way round) and the month's length. Confirm hands the year (as is) and the two-digit
 * month and day to the listener (see WheelPicker).
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DatePicker extends WheelPicker {

    public static final int YEAR_MONTH_DAY = 0;
    public static final int YEAR_MONTH = 1;
    public static final int MONTH_DAY = 2;

    public interface OnDatePickListener {
    }

    public interface OnYearMonthDayPickListener extends OnDatePickListener {
        void onDatePicked(String year, String month, String day);
    }

    public interface OnYearMonthPickListener extends OnDatePickListener {
        void onDatePicked(String year, String month);
    }

    public interface OnMonthDayPickListener extends OnDatePickListener {
        void onDatePicked(String month, String day);
    }

    private final int mode;
    private int startYear = 1900, startMonth = 1, startDay = 1;
    private int endYear = 2050, endMonth = 12, endDay = 31;
    protected int year, month, day;
    private OnDatePickListener onDatePickListener;
    /**
     * The wheels are the platform's android.widget.NumberPicker widgets, whereas AndroidPicker
     * draws its own wheel views, so a test finds them as NumberPickers in the dialog's view.
     */
    private android.widget.NumberPicker yearWheel, monthWheel, dayWheel;

    public DatePicker(Activity activity) {
        this(activity, YEAR_MONTH_DAY);
    }

    public DatePicker(Activity activity, int mode) {
        super(activity);
        this.mode = mode;
        Calendar today = Calendar.getInstance();
        year = today.get(Calendar.YEAR);
        month = today.get(Calendar.MONTH) + 1;
        day = today.get(Calendar.DAY_OF_MONTH);
    }

    public void setRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    public void setRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    public void setSelectedItem(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Year and month (YEAR_MONTH) or month and day (MONTH_DAY).
     */
    public void setSelectedItem(int first, int second) {
        if (mode == MONTH_DAY) {
            month = first;
            day = second;
        } else {
            year = first;
            month = second;
        }
    }

    public void setOnDatePickListener(OnDatePickListener listener) {
        onDatePickListener = listener;
    }

    @Override
    protected void addWheels(LinearLayout row) {
        if (startYear * 10000 + startMonth * 100 + startDay > endYear * 10000 + endMonth * 100 + endDay) {
            int y = startYear, m = startMonth, d = startDay;
            setRangeStart(endYear, endMonth, endDay);
            setRangeEnd(y, m, d);
        }
        if (mode != MONTH_DAY) {
            yearWheel = addWheel(row);
            yearWheel.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(android.widget.NumberPicker wheel, int oldVal, int newVal) {
                    readWheels();
                    refresh();
                }
            });
        }
        monthWheel = addWheel(row);
        monthWheel.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker wheel, int oldVal, int newVal) {
                readWheels();
                refresh();
            }
        });
        if (mode != YEAR_MONTH) {
            dayWheel = addWheel(row);
        }
        refresh();
    }

    private boolean ranged() {
        return mode != MONTH_DAY;
    }

    private void refresh() {
        if (yearWheel != null) {
            year = clamp(year, startYear, endYear);
            setLabels(yearWheel, numbers(startYear, endYear, 1), year - startYear);
        }
        int monthMin = ranged() && year == startYear ? startMonth : 1;
        int monthMax = ranged() && year == endYear ? endMonth : 12;
        month = clamp(month, monthMin, monthMax);
        setLabels(monthWheel, numbers(monthMin, monthMax, 2), month - monthMin);
        if (dayWheel != null) {
            int length = new GregorianCalendar(ranged() ? year : 2000, month - 1, 1)
                    .getActualMaximum(Calendar.DAY_OF_MONTH);
            int dayMin = ranged() && year == startYear && month == startMonth ? startDay : 1;
            int dayMax = ranged() && year == endYear && month == endMonth ? Math.min(endDay, length) : length;
            day = clamp(day, dayMin, dayMax);
            setLabels(dayWheel, numbers(dayMin, dayMax, 2), day - dayMin);
        }
    }

    /**
     * Takes the picked values from the wheels.
     */
    protected void readWheels() {
        if (yearWheel != null) {
            year = picked(yearWheel);
        }
        month = picked(monthWheel);
        if (dayWheel != null) {
            day = picked(dayWheel);
        }
    }

    @Override
    protected void onConfirm() {
        readWheels();
        String y = String.valueOf(year);
        String m = format(month, 2);
        String d = format(day, 2);
        if (onDatePickListener instanceof OnYearMonthDayPickListener) {
            ((OnYearMonthDayPickListener) onDatePickListener).onDatePicked(y, m, d);
        } else if (onDatePickListener instanceof OnYearMonthPickListener) {
            ((OnYearMonthPickListener) onDatePickListener).onDatePicked(y, m);
        } else if (onDatePickListener instanceof OnMonthDayPickListener) {
            ((OnMonthDayPickListener) onDatePickListener).onDatePicked(m, d);
        }
    }
}
