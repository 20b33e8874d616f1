/*
 * Builds one MainActivity with Robolectric on top of a calendar provider registered under
 * com.android.calendar, then gives callers one way in and several ways to look. call sends a
 * channel call and drains the main looper, fireAlarms runs every scheduled alarm, and widgetIds,
 * widgetTexts and rows read back the widgets and the calendar tables. The provider is registered
 * before the activity is built, so the calendar exists from the activity's start.
 */
package com.taldezo.kb;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import calendar.CalendarProvider;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The host's parts around the app, under Robolectric: the system's calendar provider, the Dart side
 * that calls the channel, and the alarm clock. Used by the start and the tests.
 */
final class Host {

    final MainActivity activity;
    final AppWidgetManager widgets;

    Host() {
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        // setup() takes the activity through create and resume, so configureFlutterEngine has
        // registered the channel handler before the first call.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        widgets = AppWidgetManager.getInstance(activity);
    }

    /** Sends one call on the app's channel, as the Dart side does, and runs what it posted. */
    Reply call(String method, Map<String, Object> arguments) {
        Reply reply = new Reply();
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger()
                .send("kalenderkbsuntik", new MethodCall(method, arguments), reply);
        // Idling runs the work the handler posted to the main thread, so its effects are in place
        // before the caller reads the reply.
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    /** Fires every scheduled alarm, as the alarm clock does once each comes due. */
    void fireAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm;
        // Idling after each alarm lets its receiver finish before the next peek, so an alarm that
        // the receiver schedules is fired by this same loop.
        while ((alarm = alarms.peekNextScheduledAlarm()) != null) {
            alarms.fireAlarm(alarm);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    int[] widgetIds() {
        // Counts only SimpleAppWidget instances; the array is empty when none is placed or pinned.
        return widgets.getAppWidgetIds(new ComponentName(activity, SimpleAppWidget.class));
    }

    /** The widget's texts: count, its caption, the heading and the date. */
    String[] widgetTexts(int id) {
        int[] views = {R.id.appwidget_jumlahhari, R.id.appwidget_hari, R.id.appwidget_jadwal, R.id.appwidget_tanggal};
        View widget = shadowOf(widgets).getViewFor(id);
        String[] texts = new String[views.length];
        for (int i = 0; i < views.length; i++) {
            // Each id must name a TextView in the rendered widget, else the cast fails.
            texts[i] = ((TextView) widget.findViewById(views[i])).getText().toString();
        }
        return texts;
    }

    /** The rows of a calendar table in id order, each "column=value ...": the given columns, or all. */
    List<String> rows(String table, String... columns) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = activity.getContentResolver().query(Uri.parse("content://com.android.calendar/" + table),
                columns.length == 0 ? null : columns, null, null, "_id")) {
            while (c.moveToNext()) {
                StringJoiner row = new StringJoiner(" ");
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // getString renders numbers as text and a null field as "null", e.g. "_id=1
                    // uid2445=nextsuntik hasAlarm=1".
                    row.add(c.getColumnName(i) + "=" + c.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /** The reply to one call: a success value, an error, or none. */
    static final class Reply implements MethodChannel.Result {
        /**
         * replied tells "no reply" apart from success(null), which prints "success: null".
         */
        boolean replied;
        Object value;
        String errorCode;
        String errorMessage;

        @Override
        public void success(Object result) {
            replied = true;
            value = result;
        }

        @Override
        public void error(String code, String message, Object details) {
            replied = true;
            errorCode = code;
            errorMessage = message;
        }

        @Override
        public String toString() {
            if (!replied) {
                return "no reply";
            }
            // error("INSERT_FAILED", "m", d) prints "error INSERT_FAILED: m"; the details are not
            // kept.
            return errorCode != null ? "error " + errorCode + ": " + errorMessage : "success: " + value;
        }
    }
}
