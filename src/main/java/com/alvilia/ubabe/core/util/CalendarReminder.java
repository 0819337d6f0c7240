/*
 * Writes reminders into the system calendar through the calendar content provider. Adding an event
 * first finds a calendar, creating a local one when the provider returns none, then inserts the
 * event and a reminder that alerts 15 minutes before it starts. Deleting matches events by exact
 * title and start time. The caller needs the calendar read and write permissions for these
 * provider calls.
 */
package com.alvilia.ubabe.core.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.alvilia.ubabe.R;

import java.util.TimeZone;

/**
 * 功能：日历提醒逻辑实现
 */
public class CalendarReminder {
    /**
     * 系统日历事件 URL
     */
    private static final Uri eventsUri = Uri.parse("content://com.android.calendar/events");
    /**
     * 系统日历提醒Url
     */
    private static final Uri remindersUri = Uri.parse("content://com.android.calendar/reminders");
    /**
     * 系统日历日历表 Url
     */
    private static final Uri calendarsUri = Uri.parse("content://com.android.calendar/calendars");

    /**
     * Only static methods are offered; the class is never instantiated.
     */
    private CalendarReminder() {
    }

    /**
     * 往系统日历中添加一个事件
     *
     * @param title        标题
     * @param rmdBeginTime 事件时间
     * @param rmdEndTime   结束时间
     * @return 添加日历事件是否成功
     */
    public static boolean addEvent(Context context, String title, long rmdBeginTime,
                                   long rmdEndTime) {
        // A negative id means createCalendar's insert returned no URI.
        long calId = getOrCreateCalendar(context, title);
        if (calId < 0) {
            return false;
        }

        return insertEvent(context, calId, title, rmdBeginTime, rmdEndTime);
    }

    /**
     * 删除指定日历事件
     *
     * @param title          标题
     * @param rmdRingingTime 事件开始时间
     */
    public static void deleteEvent(Context context, String title, long rmdRingingTime) {
        if (TextUtils.isEmpty(title)) {
            return;
        }

        // The selection narrows rows to the title. Each row is checked again and deleted only when
        // dtstart equals rmdRingingTime to the millisecond, so every duplicate with that title and
        // start is removed.
        try (Cursor eventCursor = context.getContentResolver().query(eventsUri, null,
                "(title=?)", new String[]{title}, null)) {
            if (eventCursor == null || eventCursor.getCount() == 0) {
                return;
            }
            eventCursor.moveToFirst();
            while (!eventCursor.isAfterLast()) {
                if (title.equals(eventCursor.getString(eventCursor.getColumnIndex("title")))) {
                    if (rmdRingingTime == eventCursor.getLong(eventCursor.getColumnIndex("dtstart"))) {
                        int id = eventCursor.getInt(eventCursor.getColumnIndex("_id"));
                        Uri deleteEventUri = ContentUris.withAppendedId(eventsUri, id);
                        int rows = context.getContentResolver().delete(deleteEventUri, null, null);
                        // A delete result of -1 ends the scan; any other count lets it continue to
                        // the next row.
                        if (rows == -1) {
                            return;
                        }
                    }
                }
                eventCursor.moveToNext();
            }
        }
    }

    /**
     * 获取第一个日历的ID，如果没有日历则添加
     *
     * @param context 上下文
     * @param title   账户类型
     * @return 日历ID
     */
    private static long getOrCreateCalendar(Context context, String title) {
        // There is no selection or sort order, so the first calendar the provider returns is used,
        // whichever account it belongs to. title matters only when a calendar has to be created.
        try (Cursor cursor = context.getContentResolver().query(calendarsUri, null,
                null, null, null)) {
            if (cursor == null || cursor.getCount() <= 0) {
                // A null cursor and zero rows both lead to creating a calendar.
                return createCalendar(context, title);
            }
            cursor.moveToFirst();
            return cursor.getInt(cursor.getColumnIndex("_id"));
        }
    }

    /**
     * 添加日历
     *
     * @param context 上下文
     * @param title   账户类型
     * @return 新添加日历的ID
     */
    private static long createCalendar(Context context, String title) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", context.getString(R.string.app_name));
        contentValues.put("account_name", context.getString(R.string.app_name));
        // The event title serves as the account type, so calendars created for different titles
        // get different account types.
        contentValues.put("account_type", title);
        contentValues.put("calendar_displayName", context.getString(R.string.app_name));
        contentValues.put("visible", 1);
        contentValues.put("calendar_color", Color.BLUE);
        contentValues.put("calendar_access_level", CalendarContract.Calendars.CAL_ACCESS_OWNER);
        contentValues.put("sync_events", 1);
        contentValues.put("calendar_timezone", TimeZone.getDefault().getID());
        contentValues.put("ownerAccount", context.getString(R.string.app_name));
        contentValues.put("canOrganizerRespond", 0);

        // The calendar provider accepts inserts into the calendars table only from a sync adapter.
        // It recognises one by caller_is_syncadapter plus the matching account name and type in
        // the URI.
        Uri url = calendarsUri.buildUpon()
                .appendQueryParameter("caller_is_syncadapter", "true")
                .appendQueryParameter("account_name", context.getString(R.string.app_name))
                .appendQueryParameter("account_type", title)
                .build();
        Uri calendarUri = context.getContentResolver().insert(url, contentValues);
        // parseId reads the id from the last path segment of the returned URI. A null URI yields
        // -1, which addEvent treats as failure.
        return calendarUri == null ? -1 : ContentUris.parseId(calendarUri);
    }

    /**
     * 往日历表里添加一个事件
     *
     * @param calId        日历ID
     * @param title        标题
     * @param rmdBeginTime 事件时间
     * @param rmdEndTime   结束时间
     */
    private static boolean insertEvent(Context context, long calId,
                                       String title, long rmdBeginTime, long rmdEndTime) {
        ContentValues event = new ContentValues();
        event.put("dtstart", rmdBeginTime);
        event.put("dtend", rmdEndTime);
        event.put("title", title);
        event.put("description", title);
        event.put("calendar_id", calId);
        event.put("accessLevel", CalendarContract.Events.ACCESS_DEFAULT);
        event.put("eventLocation", "");
        event.put("eventTimezone", TimeZone.getDefault().getID());

        Uri newEvent = context.getContentResolver().insert(eventsUri, event);
        // A null URI becomes 0, and 0 is treated as a failed insert.
        long evId = newEvent == null ? 0 : ContentUris.parseId(newEvent);
        if (evId == 0) {
            return false;
        }

        ContentValues reminder = new ContentValues();
        reminder.put("event_id", evId);
        // minutes counts back from dtstart: an event at 10:00 alerts at 09:45.
        reminder.put("minutes", 15);
        reminder.put("method", CalendarContract.Reminders.METHOD_ALERT);
        Uri uri = context.getContentResolver().insert(remindersUri, reminder);
        // Success also needs the reminder insert. If that insert fails, the event already inserted
        // stays in the calendar and false is returned.
        return uri == null ? false : ContentUris.parseId(uri) != 0;
    }
}
