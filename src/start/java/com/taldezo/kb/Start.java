/*
 * Reads the call file and, for each non-blank line, sends the call through Host and prints the
 * line, its reply and any toast it raised. Alarms are fired only once, after the last call, so
 * whatever the calls scheduled runs at the end. Then each widget's texts, each notification's
 * title and text, and every events and reminders row are printed.
 */
package com.taldezo.kb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric and plays the host around it: sends each call of the file named
 * by -Dcalls (a method name and a JSON object of arguments a line) on the channel, with a launcher
 * that can pin widgets, then fires the alarms and prints the widgets, notifications and calendar.
 * Not part of the plain test run: `mvn -q test -Dtest=Start -Dcalls=FILE`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        Host host = new Host();
        // Without this the shadow refuses pin requests, so tambahwidget would place no widget.
        shadowOf(host.widgets).setRequestPinAppWidgetSupported(true);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank()) {
                continue;
            }
            // Splits at the first run of whitespace: "nextsuntik {"tahun":2027}" gives the method
            // and its JSON, and a bare name gets "{}".
            String[] parts = line.trim().split("\\s+", 2);
            Map<String, Object> arguments = new HashMap<>();
            JSONObject json = new JSONObject(parts.length > 1 ? parts[1] : "{}");
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                arguments.put(key, json.get(key));
            }
            // The latest toast's text stays from earlier calls, so only a rise in the count shows
            // that this call raised one.
            int toasts = ShadowToast.shownToastCount();
            System.out.println("> " + line.trim() + "\n  " + host.call(parts[0], arguments));
            if (ShadowToast.shownToastCount() > toasts) {
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            }
        }

        host.fireAlarms();
        for (int id : host.widgetIds()) {
            // Newlines are printed as \n to keep each widget on one line.
            System.out.println("widget " + id + ": " + String.join(" | ", host.widgetTexts(id)).replace("\n", "\\n"));
        }
        for (Notification n : shadowOf(host.activity.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("notification: " + n.extras.getString(Notification.EXTRA_TITLE) + " "
                    + n.extras.getString(Notification.EXTRA_TEXT));
        }
        for (String table : new String[]{"events", "reminders"}) {
            for (String row : host.rows(table)) {
                System.out.println(table + ": " + row);
            }
        }
    }
}
