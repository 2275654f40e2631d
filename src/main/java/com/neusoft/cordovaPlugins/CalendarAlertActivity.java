/*
 * Activity without UI that runs one calendar operation against the system calendar content
 * provider, chosen by the launching Intent's "oprateType" extra: 0 reads, 1 adds, 2 deletes. Each
 * supported operation sets a result with a "msg" extra, then finishes; code 1 means success and -1
 * means failure. Adding runs InsertTask. Its background step counts the calendars owned by the
 * owner-account constant and creates a local calendar through initCalendars when none exists. Its
 * UI-thread step then inserts the event and a reminder into the first matching calendar. Reading
 * returns, as a JSON array, the titles of this owner's events that start from today's local
 * midnight, and deleting removes this owner's events whose title contains the given text.
 */
package com.neusoft.cordovaPlugins;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class CalendarAlertActivity extends Activity{
    /**
     * Operation codes compared case-insensitively with the "oprateType" extra; any other value
     * finishes the activity without setting a result.
     */
    private static final String READ_CALENDAR = "0";// 查询日历标记
    private static final String ADD_CALENDAR = "1";// 添加日历标记
    private static final String DELETE_CALENDAR = "2";// 删除日历标记

    private String oprateType; // 操纵具体日历的方法类型
    private String date;
    private String time;
    private String title; // 日历的标题

    /**
     * Result codes handed to setResult, which the launching activity receives in onActivityResult.
     */
    private static final int CALENDARALERT_RESULT_OK = 1;
    private static final int CALENDARALERT_RESULT_FAIL = -1;

    /**
     * Set to the chosen calendar's _ID in InsertTask.onPostExecute.
     */
    private String oprateId = "";

    /**
     * Provider URIs chosen once, when the class loads, in the static block below.
     */
    private static String calanderURL = "";
    private static String calanderEventURL = "";
    private static String calanderRemiderURL = "";

    static {
        // Build.VERSION.SDK is the API level as a string, so it is parsed before the comparison;
        // FROYO and later use the com.android.calendar authority, older levels the calendar
        // authority.
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
            calanderURL = "content://com.android.calendar/calendars";
            calanderEventURL = "content://com.android.calendar/events";
            calanderRemiderURL = "content://com.android.calendar/reminders";
        } else {
            calanderURL = "content://calendar/calendars";
            calanderEventURL = "content://calendar/events";
            calanderRemiderURL = "content://calendar/reminders";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = null;
        // Extras are read inside try blocks so that any exception ends the activity instead of
        // crashing it; a null bundle ends it the same way.
        try {
        	bundle = getIntent().getExtras();
        } catch (Exception e) {
            finish();
            return;
        }
        if (bundle == null) {
            finish();
            return;
        }
        try {
            oprateType = bundle.getString("oprateType");
            date = bundle.getString("date");
            time = bundle.getString("time");
            title = bundle.getString("title");
        } catch (Exception e) {
            finish();
            return;
        }

        // 根据操作类型调用不同的方法
        if (oprateType.equalsIgnoreCase(ADD_CALENDAR)) {
            addCalendarAlert(title, date, time);
        } else if (oprateType.equalsIgnoreCase(DELETE_CALENDAR)) {
            cancleCalenderAlert(title);
        } else if (oprateType.equalsIgnoreCase(READ_CALENDAR)) {
            getCalenderAlert();
        } else {
            finish();
            return;
        }
    }

    /**
     * 添加日历提醒事件
     *
     * @param title
     *            标题
     * @param day
     *            日期
     * @param time
     *            时间
     */
    private void addCalendarAlert(String title, String day, String time) {
        // No arguments reach the task; it reads the activity's title, date and time fields
        // directly.
        new InsertTask().execute();
    }

    /**
     * 添加日历账户，返回账户数量
     */
    private int initCalendars() {
		// Inserts a local calendar for the app account, then returns how many calendars now carry
		// the owner-account constant, so callers treat a positive count as success.
		Date initDateBe = new Date();
        Log.d("CalendarAlertActivity","initCalendars enter...");

        int success = 0;
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        String accountName = "我是名称democal";
        String calendar_displayName = "DEMOCAL";
        value.put(Calendars.NAME, accountName);// 名字
        value.put(Calendars.ACCOUNT_NAME, PICC_ACCOUNT_NAME);
        value.put(Calendars.ACCOUNT_TYPE, PICC_ACCOUNT_TYPE);
        value.put(Calendars.CALENDAR_DISPLAY_NAME, calendar_displayName);
        value.put(Calendars.VISIBLE, 1);// 可见
        value.put(Calendars.CALENDAR_COLOR, -9206951);
        value.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);// 所有者权限
        value.put(Calendars.SYNC_EVENTS, 1);// 是否自动同步
        value.put(Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(Calendars.OWNER_ACCOUNT, PICC_OWNER_ACCOUNT);
        value.put(Calendars.CAN_ORGANIZER_RESPOND, 0);

        Uri calendarUri = Calendars.CONTENT_URI;

        // The provider only accepts calendar inserts through the sync-adapter form of the URI,
        // which carries caller_is_syncadapter=true plus the account name and type as query
        // parameters.
        calendarUri = calendarUri
                .buildUpon()
                .appendQueryParameter(
						CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, PICC_ACCOUNT_NAME)
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, PICC_ACCOUNT_TYPE)
                .build();

        getContentResolver().insert(calendarUri, value);

        // 查询账户数量
        Cursor cursor = getContentResolver().query(Uri.parse(calanderURL),
                null, Calendars.OWNER_ACCOUNT + " = ?", new String[]{PICC_OWNER_ACCOUNT}, null);
        cursor.moveToFirst();
        success = cursor.getCount();
        cursor.close();

        Date initDateEn = new Date();
        Log.d("CalendarAlertActivity", "initCalendars方法执行时间:"+(initDateEn.getTime() - initDateBe.getTime()));

        return success;
    }

    // 获取指定日期若干天之后的日期
    private Date getTodayAfterDate(Date fristDate, int day) {
        // Calendar.add rolls over month and year boundaries, so for example January 30 plus 3 days
        // gives February 2.
        Calendar scalar = Calendar.getInstance();
        scalar.setTime(fristDate);
        scalar.add(Calendar.DATE, day);
        return scalar.getTime();
    }

    /*
     * 判断一个日期是不是在一个日期间隔里
     */
    public static boolean isInDate(Date date, Date strDateBegin, Date strDateEnd) {
        // 设置日期格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Each date is formatted as yyyy-MM-dd and its digits are joined into one eight-digit
        // yyyyMMdd integer. Comparing these integers compares calendar days, ignores the time of
        // day and includes both bounds.
        String newDate = sdf.format(date);
        String newDateBegin = sdf.format(strDateBegin);
        String newDateEnd = sdf.format(strDateEnd);
        int dateInt = Integer.parseInt(newDate.split("-")[0]
                + newDate.split("-")[1] + newDate.split("-")[2]);
        int dateBeginInt = Integer.parseInt(newDateBegin.split("-")[0]
                + newDateBegin.split("-")[1] + newDateBegin.split("-")[2]);
        int dateEndInt = Integer.parseInt(newDateEnd.split("-")[0]
                + newDateEnd.split("-")[1] + newDateEnd.split("-")[2]);
        return dateInt >= dateBeginInt && dateInt <= dateEndInt;
    }

    // 获取今天的时间 yyyy-MM-dd 00:00:00
    private Date getTimesmorning() {
        // Keeps today's date in the default time zone and zeroes hour, minute, second and
        // millisecond, giving local midnight.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Log.d("CalendarAlertActivity","cal.getTime()..." + cal.getTime());
        return cal.getTime();
    }

    /**
     * 获取日历事件
     */
	private void getCalenderAlert() {
    	Date getRemindBe = new Date();
    	
        Log.d("CalendarAlertActivity", "getCalenderAlert enter ...");
        // The bound is local midnight, so events earlier today are still listed but events on past
        // days are not.
        Date dt = this.getTimesmorning();

        getTodayAfterDate(new Date(), 30);

        ContentResolver cr = getContentResolver();
        /* 传入ContentProvider数据表的URI */
        Uri uri = Uri.parse(calanderEventURL);
        /* 查询条件：今天零点之后开始、属于本应用账户的事件 */
        String selec = "dtstart >= ? and ownerAccount = 'calendar-owner@mail.example'";
        /* 将时间毫秒数转化为字符串 */
        String accTime1 = String.valueOf(dt.getTime());
        // dtstart is stored in epoch milliseconds, so midnight's getTime is bound to the ?
        // placeholder; the owner filter is written into the selection text itself.
        Cursor mCursor = cr.query(uri, null, selec, new String[] {accTime1},
                null, null);
        mCursor.moveToFirst();
        String title = "";
        String retJsonStr = "";
        int retArrays = 0;
        // 遍历结果集，拼接事件标题
        while (!mCursor.isAfterLast()) {
            int indexTitle = mCursor.getColumnIndex(Events.TITLE);
            title = mCursor.getString(indexTitle);
            Log.d("CalendarAlertActivity", " getCalenderAlert-- title: " + title);
            // The first element is written without a leading comma; JSONObject.quote escapes
            // quotes and backslashes, and turns a null title into an empty string.
            if (retArrays == 0) {
                retJsonStr += "{" + "\"" + "title" + "\""
                        + ":" + JSONObject.quote(title) + "}";
            } else {
                retJsonStr += "," + "{" + "\"" + "title" + "\""
                        + ":" + JSONObject.quote(title) + "}";
            }
            retArrays = retArrays + 1;
            mCursor.moveToNext();
        }
        mCursor.close();
        // With no rows the result is the empty array [], and two rows give for example
        // [{"title":"A"},{"title":"B"}].
        retJsonStr = "[" + retJsonStr + "]";
        Log.d("CalendarAlertActivity", "tracer=====查询到日历条数:" + retArrays);
        Log.d("CalendarAlertActivity","tracer=====返回retJsonStr：" + retJsonStr);
        Intent intent = new Intent();
        intent.putExtra("msg", "查询日历成功");
        intent.putExtra("titleInfo", retJsonStr);
        // The JSON array string goes back in the "titleInfo" extra alongside "msg".
        setResult(CALENDARALERT_RESULT_OK, intent);
        finish();
        
        // finish only schedules the end of the activity, so this timing log still runs.
        Date initDateEn = new Date();
        Log.d("CalendarAlertActivity", "getCalenderAlert方法执行时间:"+ (initDateEn.getTime() - getRemindBe.getTime()));
    }

    /**
     * 清空添加的所有账户，从而清空建立的所有事件
     */
    private void clearIds() {
        // The selection _id!=-1 matches every row at the calendars URI; the logged value is the
        // number of rows deleted.
        Log.i("CalendarAlertActivity", "初始化账户删除了: "
                + getContentResolver().delete(Uri.parse(calanderURL), "_id" + "!=-1",
                null));
    }

    /**
     * 删除指定的日历事件提醒
     */
    private void cancleCalenderAlert(String title) {
        Log.d("CalendarAlertActivity", "cancleCalenderAlert enter ...");
        // 按标题模糊匹配，直接删除本应用账户下的事件
        String[] selectParam = {"%" + title + "%"};
        int success = getContentResolver().delete(
                Uri.parse(calanderEventURL),
                " title like ?" + " and ownerAccount = 'calendar-owner@mail.example'",
                selectParam);
        Log.i("CalendarAlertActivity", "删除了: " + success);
        // 使用Intent返回数据
        Intent intent = new Intent();
        intent.putExtra("msg", "提醒已取消");
        setResult(CALENDARALERT_RESULT_OK, intent);
        finish();
        return;
    }

    // ------------------------------------以下为相关信息的字段定义 --------------------------------------------
    /**
     * 选择用户账户的时候显示的名称
     */
    private static final String PICC_NAME = "我是名称democal";

    /**
     * 账户类型
     */
    private static final String PICC_ACCOUNT_TYPE = CalendarContract.ACCOUNT_TYPE_LOCAL;

    /**
     * 建立的用户账户的名称
     */
    private static final String PICC_ACCOUNT_NAME = "democal账户";

    /**
     * 账户账号
     */
    private static final String PICC_OWNER_ACCOUNT = "calendar-owner@mail.example";

    /**
     * 地点
     */
    private static final String PICC_EVENT_LOCATION = "沈阳";

    private static final String PICC_CALENDAR_DISPLAY_NAME = "DEMOCAL";
    // ------------------------------------以下为相关信息的字段定义 --------------------------------------------
    private class InsertTask extends AsyncTask<String, Integer, Integer>{
        /**
         * countInit holds the number of matching calendars found or created in the background, and
         * calId holds the _ID of the calendar that receives the event.
         */
        String calId = "";
        int countInit = 0;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.i("CalendarAlertActivity","开始执行异步线程 onPreExecute");
        }

        @Override
        protected Integer doInBackground(String... params) {
            // 后台线程可能没有Looper，需要先准备
            if (null == Looper.myLooper()) {
                Looper.prepare();
            }
            Log.i("CalendarAlertActivity","执行异步线程中 doInBackground");
            // 查询账户是否存在，如果不存在则初始化
            Cursor cursorT = getContentResolver().query(
                    Uri.parse(calanderURL),
                    null, Calendars.OWNER_ACCOUNT
                            + " = 'calendar-owner@mail.example'", null, null);
            // A count of zero triggers initCalendars, and the count it returns becomes the task
            // result passed to onPostExecute.
            countInit = cursorT.getCount();
            Log.d("CalendarAlertActivity","countInit:" + countInit);
            cursorT.close();
            if (countInit <= 0) {
                // 需要初始化账户
                Log.d("CalendarAlertActivity","没有账户，先添加账户");
                countInit = initCalendars();
            }
            return countInit;
        }

        @Override
        protected void onPostExecute(Integer integer) {
			Date addCalendarBe = new Date();
            super.onPostExecute(integer);
            Log.i("CalendarAlertActivity","异步操作执行结束 onPostExecute,用户数：" + integer);

            // 没有账户，操作失败
            if (integer <= 0) {
                Log.d("CalendarAlertActivity","插入结束，仍然没有账户，退出");
                Intent intent = new Intent();
                intent.putExtra("msg", "设置提醒未能成功，请到设置中开启日历权限");
                setResult(CALENDARALERT_RESULT_FAIL, intent);
                finish();
                return;
            }

            // 查询本应用账户
            Cursor cursor = getContentResolver().query(
                    Uri.parse(calanderURL),
                    null, Calendars.OWNER_ACCOUNT
                            + " = 'calendar-owner@mail.example'", null, null);
            cursor.moveToFirst();
            Log.i("CalendarAlertActivity","使用第一个账户进行操作");
            String name = "";
            // getColumnIndex and getString throw when there is no row or no such column; this
            // catch reports that with the same failure message as a missing account.
            try {
                name = cursor.getString(cursor.getColumnIndex(Calendars.NAME));
            } catch (Exception e) {
                cursor.close();
                Intent intent = new Intent();
                intent.putExtra("msg", "设置提醒未能成功，请到设置中开启日历权限");
                setResult(CALENDARALERT_RESULT_FAIL, intent);
                finish();
                return;
            }

            Log.i("CalendarAlertActivity","待插入事件的账户用户名：" + name);
            calId = cursor.getString(cursor.getColumnIndex(Calendars._ID));
            cursor.close();
            oprateId = calId;

            Log.d("CalendarAlertActivity","tracer=====待插入事件的账户id：" + calId);
            // 插入事件
            ContentValues value = new ContentValues();
            // 事件所属日历账户的ID
            value.put(Events.CALENDAR_ID, calId);
            value.put(Events.TITLE, title);

            Calendar beginTime = Calendar.getInstance();

            // The date must split into three '-' parts and the time into two ':' parts, so the
            // time "9:05" gives hour 9 and minute 5; any other shape fails with a format message.
            String[] ymd = date.split("-");
            String[] hm = time.split(":");
            if (ymd.length != 3
                    || hm.length != 2) {
            	Log.e("tracer", "日历提醒时间格式错误=========error");
                Intent intent = new Intent();
                intent.putExtra("msg", "日历提醒时间格式错误");
                setResult(CALENDARALERT_RESULT_FAIL, intent);
                finish();
                return;
            }
            int year = Integer.valueOf(ymd[0]);
            int month = Integer.valueOf(ymd[1]);
            int day = Integer.valueOf(ymd[2]);
            int hour = Integer.valueOf(hm[0]);
            int minute = Integer.valueOf(hm[1]);
            Log.d("tracer", "parse=========year:" + year
                    + ",month:" + month
                    + ",day:" + day
                    + ",hour:" + hour
                    + ",minute:" + minute);
            // A year of 0 or less keeps the current year. The one-based input month becomes
            // Calendar's zero-based month, so 3 becomes 2 for March. Seconds and milliseconds are
            // not reset and keep the values from getInstance.
            if (year > 0)
                beginTime.set(Calendar.YEAR, year);// 年
            beginTime.set(Calendar.MONTH, month - 1);// 月
            beginTime.set(Calendar.DAY_OF_MONTH, day);// 日
            beginTime.set(Calendar.HOUR_OF_DAY, hour);// 小时
            beginTime.set(Calendar.MINUTE, minute);// 分
            long start = beginTime.getTime().getTime();
            Log.d("tracer","start=========" + beginTime.getTime());
            // 动作提醒的时间，整型
            value.put(Events.DTSTART, start);
            value.put(Events.DTEND, start);
            // 表示事件的状态，1=已确认(confirmed) 0=暂定(tentative) 2=已取消(canceled)
            value.put(Events.STATUS, Events.STATUS_CONFIRMED);

            // ------------闹铃-----------------
            value.put(Events.HAS_ALARM, 1);
            // 使用系统默认的时区
            TimeZone tz = TimeZone.getDefault();
            value.put(Events.EVENT_TIMEZONE, tz.getID());
            // -----------插入一个日历事件----------------
            Uri newEvent = getContentResolver().insert(Uri.parse(calanderEventURL), value);
            // 事件提醒的设定
            long id = Long.parseLong(newEvent.getLastPathSegment());
            ContentValues values = new ContentValues();
            // MINUTES 0 with METHOD_ALERT raises the alert at the event's start time.
            values.put(Reminders.EVENT_ID, id);
            // 提前多少分钟提醒，整型
            values.put(Reminders.MINUTES, 0);
            // 事件提醒的方式，这里是使用警报
            values.put(Reminders.METHOD, Reminders.METHOD_ALERT);
            getContentResolver().insert(Uri.parse(calanderRemiderURL), values);
            Log.i("CalendarAlertActivity","插入日历事件成功!!!");

            // 使用Intent返回数据
            Log.i("CalendarAlertActivity","使用Intent返回数据");
            Intent intent = new Intent();
            intent.putExtra("msg", "设置成功，我们会准时提醒您");
            setResult(CALENDARALERT_RESULT_OK, intent);
            finish();
			Date addCalendarEn = new Date();
			Log.d("CalendarAlertActivity", "onPostExecute方法执行时间:"+ (addCalendarEn.getTime() - addCalendarBe.getTime()));
            return;
        }
    }
}
