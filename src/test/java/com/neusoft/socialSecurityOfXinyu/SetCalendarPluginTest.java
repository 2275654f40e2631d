/*
 * Runs SetCalendarPlugin against an in-memory SQLite calendar provider registered under the
 * calendar authority, so each add, list and delete can be checked by counting rows. An accepted
 * call goes through CalendarAlertActivity. The calendar() helper sends the call, asserts that the
 * screen started, waits for it to finish, hands its result back to the app, and only then reads
 * the plugin's answer. Argument errors are checked with page.call alone, because those answers
 * arrive without any screen being handled.
 */
package com.neusoft.socialSecurityOfXinyu;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import com.neusoft.cordovaPlugins.CalendarAlertActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 15: SetCalendarPlugin and CalendarAlertActivity on the host's calendar provider. */
@RunWith(RobolectricTestRunner.class)
public class SetCalendarPluginTest {

    /** The host's calendar provider: calendars, events (with their calendar's owner) and reminders. */
    public static class CalendarProvider extends ContentProvider {
        /**
         * Created in onCreate; each URI's last segment names the table it reaches.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) gives a database held only in memory, and a new provider is set up
            // before each test, so every test starts with empty tables.
            db = SQLiteDatabase.create(null);
            // Columns without a declared type take whatever value the plugin inserts, because
            // SQLite's typing is loose.
            db.execSQL("create table calendars(_id integer primary key, name, account_name, account_type,"
                    + " calendar_displayName, visible, calendar_color, calendar_access_level, sync_events,"
                    + " calendar_timezone, ownerAccount, canOrganizerRespond)");
            db.execSQL("create table events(_id integer primary key, calendar_id, title, dtstart integer, dtend,"
                    + " eventStatus, hasAlarm, eventTimezone, ownerAccount)");
            db.execSQL("create table reminders(_id integer primary key, event_id, minutes, method)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The last URI segment picks the table, so a URI ending in /events queries events; no
            // grouping or having clause is passed.
            return db.query(uri.getLastPathSegment(), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            String table = uri.getLastPathSegment();
            // Each new event gets the ownerAccount of the calendar named by its calendar_id,
            // looked up before the row is inserted.
            if (table.equals("events")) {
                values.put("ownerAccount", DatabaseUtils.stringForQuery(db,
                        "select ownerAccount from calendars where _id = ?", new String[] {values.getAsString("calendar_id")}));
            }
            return ContentUris.withAppendedId(Uri.parse("content://com.android.calendar/" + table), db.insert(table, null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(uri.getLastPathSegment(), selection, args);
        }

        /**
         * Updates change nothing and report zero rows.
         */
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        @Override public String getType(Uri uri) { return null; }
    }

    private CalendarProvider provider;
    private PluginPage page;

    @Before
    public void start() {
        // Registered before PluginPage starts the app, so the provider is already in place for the
        // first call.
        provider = Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        page = new PluginPage();
    }

    private String calendar(String args) {
        String id = page.send("SetCalendarPlugin", "SetCalendarPlugin", args);
        page.returnResult(page.screen(CalendarAlertActivity.class));
        return page.answer(id, 1000);
    }

    private long count(String table) {
        // Counts rows straight in the provider's database, without going through the content
        // resolver.
        return DatabaseUtils.queryNumEntries(provider.db, table);
    }

    @Test
    public void addsListsAndDeletesEvents() {
        // Type 1 adds an event from a date, a time and a title; the first add creates one local
        // calendar and one reminder.
        assertEquals("OK 设置成功，我们会准时提醒您", calendar("[\"1\",\"2099-03-04\",\"08:30\",\"Pension review\"]"));
        assertEquals(1, count("calendars"));
        assertEquals(CalendarContract.ACCOUNT_TYPE_LOCAL, // a local calendar: no account to remove it with
                DatabaseUtils.stringForQuery(provider.db, "select account_type from calendars", null));
        assertEquals(1, count("reminders"));
        assertEquals("OK 设置成功，我们会准时提醒您", calendar("[\"1\",\"2099-03-05\",\"09:00\",\"Card pickup\"]"));
        // The second add reuses the existing calendar instead of creating another.
        assertEquals(1, count("calendars"));
        // Type 0 lists the event titles in the order they were added; its other three arguments
        // are empty.
        assertEquals("OK [{\"title\":\"Pension review\"},{\"title\":\"Card pickup\"}]", calendar("[\"0\",\"\",\"\",\"\"]"));

        // Type 2 deletes by date, time and title; the shorter title Pension still removes the
        // event titled Pension review.
        assertEquals("OK 提醒已取消", calendar("[\"2\",\"2099-03-04\",\"08:30\",\"Pension\"]"));
        assertEquals("OK [{\"title\":\"Card pickup\"}]", calendar("[\"0\",\"\",\"\",\"\"]"));
    }

    @Test
    public void refusesEmptyTypeMissingFieldsAndBadTime() {
        // The type is the first argument, and an empty one is refused with this message.
        assertEquals("ERROR [from calendaralert plugin] type cannot null！",
                page.call("SetCalendarPlugin", "SetCalendarPlugin", "[\"\",\"2099-03-04\",\"08:30\",\"t\"]"));
        assertEquals("ERROR [from calendaralert plugin] args cannot null！",
                page.call("SetCalendarPlugin", "SetCalendarPlugin", "[\"2\",\"2099-03-04\",\"08:30\",\"\"]"));
        // Two arguments instead of four give the argument-count error.
        assertEquals("ERROR [from calendaralert plugin] call plugin fail:args number error",
                page.call("SetCalendarPlugin", "SetCalendarPlugin", "[\"1\",\"2099-03-04\"]"));
        // A time without a colon passes the argument checks but is refused through the screen, and
        // no event row is written.
        assertEquals("ERROR 日历提醒时间格式错误", calendar("[\"1\",\"2099-03-04\",\"0830\",\"t\"]"));
        assertEquals(0, count("events"));
    }
}
