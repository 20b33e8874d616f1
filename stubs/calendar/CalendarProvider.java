// Stand-in for Android's calendar provider (a system app that Robolectric does not have): the events
// and reminders tables that this app reads and writes, on SQLite. Registered under the authority
// "com.android.calendar" by whoever hosts the app (the start, the tests), as the system does on a phone.
package calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class CalendarProvider extends ContentProvider {

    private static final int EVENTS = 1;
    private static final int EVENT_ID = 2;
    private static final int REMINDERS = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("com.android.calendar", "events", EVENTS);
        MATCHER.addURI("com.android.calendar", "events/#", EVENT_ID);
        MATCHER.addURI("com.android.calendar", "reminders", REMINDERS);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                        + " description TEXT, dtstart INTEGER, dtend INTEGER, eventLocation TEXT,"
                        + " uid2445 TEXT, deleted INTEGER NOT NULL DEFAULT 0, calendar_id INTEGER,"
                        + " eventTimezone TEXT, hasAlarm INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " event_id INTEGER, method INTEGER, minutes INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case EVENTS:
            case EVENT_ID:
                return "events";
            case REMINDERS:
                return "reminders";
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    private static String[] id(Uri uri) {
        if (MATCHER.match(uri) != EVENT_ID) {
            throw new UnsupportedOperationException("Only events/<id> is changed: " + uri);
        }
        return new String[]{uri.getLastPathSegment()};
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is validated here, whereas Android's calendar provider refuses an event without
        // calendar_id, dtstart or eventTimezone.
        long id = helper.getWritableDatabase().insertOrThrow(table(uri), null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only events/<id> can be changed here, and any selection is ignored; Android's provider
        // also accepts a selection on the events and reminders tables.
        return helper.getWritableDatabase().update("events", values, "_id = ?", id(uri));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete("events", "_id = ?", id(uri));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
