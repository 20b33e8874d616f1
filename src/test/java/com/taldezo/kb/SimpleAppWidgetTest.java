/*
 * Places SimpleAppWidget instances in the shadow widget manager and checks the texts the app draws
 * on them and the notifications it posts after channel calls and fired alarms. Day counts and
 * reminders depend on the local time of day, so tests move the default time zone with hourNow, and
 * restoreZone puts it back after each test. nextShotIn saves the next shot relative to today.
 * Texts and notifications are checked only after fireAlarms has run what that call scheduled.
 */
package com.taldezo.kb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class SimpleAppWidgetTest {

    /**
     * Read when the instance is made, before any test moves the zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Host host = new Host();
    private final ShadowAppWidgetManager widgets = shadowOf(host.widgets);
    private final ShadowNotificationManager notifications = shadowOf(
            host.activity.getSystemService(NotificationManager.class));

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Makes the local time of day about the given hour, with no daylight saving. */
    private static void hourNow(int hour) {
        // Example: at 20:xx UTC, hour 3 gives an offset of -17, which is moved to +7, so the zone
        // is GMT+07:00 and the local time is 03:xx.
        int offset = hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        offset = offset < -12 ? offset + 24 : offset;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    /** Saves the next shot the given number of days from today and returns that date. */
    private Calendar nextShotIn(int days) {
        Calendar date = Calendar.getInstance();
        // add rolls over month and year ends, so 10 days from 25 December is 4 January.
        date.add(Calendar.DATE, days);
        // Calendar.MONTH is 0-based, while the channel takes 1-based months.
        host.call("nextsuntik", Map.of("tahun", date.get(Calendar.YEAR), "bulan", date.get(Calendar.MONTH) + 1,
                "tanggal", date.get(Calendar.DATE)));
        return date;
    }

    private void assertStartsMainActivity() {
        // getNextStartedActivity takes the intent off the list, so each check sees a new start.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void nextShotRefreshesThePlacedWidget() {
        hourNow(12);
        int id = widgets.createWidget(SimpleAppWidget.class, R.layout.simple_app_widget2);
        Calendar date = nextShotIn(10);
        host.fireAlarms();

        String caption = new SimpleDateFormat("EEEE, d MMMM yyyy", Locale.US).format(date.getTime());
        // A shot ten days ahead shows "10" with the English label and caption, e.g. "Thursday, 3
        // December 2026".
        assertArrayEquals(new String[]{"10", "days\nremaining", "Next Shot", caption}, host.widgetTexts(id));
        // Tapping the widget's box must open MainActivity.
        widgets.getViewFor(id).findViewById(R.id.kotakpendinginput).performClick();
        assertStartsMainActivity();
    }

    @Test
    public void setIsIdRefreshesInIndonesianAndCountsDaysPassed() {
        hourNow(12);
        int id = widgets.createWidget(SimpleAppWidget.class, R.layout.simple_app_widget2);
        host.call("nextsuntik", Map.of("tahun", 2026, "bulan", 1, "tanggal", 5));
        host.fireAlarms();
        host.call("setIsID", Map.of("isID", true));
        // Alarms are fired again so that what setIsID set off has run before the texts are read.
        host.fireAlarms();

        // The count runs from today in the test's zone; once 5 January 2026 has passed it is
        // negative, and the widget must show that same number.
        long days = ChronoUnit.DAYS.between(LocalDate.now(TimeZone.getDefault().toZoneId()), LocalDate.of(2026, 1, 5));
        assertArrayEquals(new String[]{String.valueOf(days), "hari lewat", "Jadwal Suntik", "Senin, 5 Januari 2026"},
                host.widgetTexts(id));
    }

    @Test
    public void remindersComeOncePerOffsetFromSixInTheMorning() throws Exception {
        widgets.createWidget(SimpleAppWidget.class, R.layout.simple_app_widget2);
        hourNow(3);
        nextShotIn(1);
        host.fireAlarms();
        // At about 03:00, a shot due tomorrow posts nothing yet.
        assertEquals(0, notifications.size());

        hourNow(12);
        nextShotIn(1);
        host.fireAlarms();
        List<Notification> posted = notifications.getAllNotifications();
        // Saved again at about noon, the same date gives exactly one notification.
        assertEquals(1, posted.size());
        assertEquals("Halo, Tomorrow is the KB injection schedule", posted.get(0).extras.getString(Notification.EXTRA_TITLE)
                + " " + posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        posted.get(0).contentIntent.send();
        assertStartsMainActivity();

        host.activity.getSystemService(NotificationManager.class).cancelAll();
        // After cancelling, an explicit widget update sent to this package does not post the
        // reminder again.
        host.activity.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(host.activity.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());
        nextShotIn(2);
        host.fireAlarms();
        // A shot two days away posts no reminder either.
        assertEquals(0, notifications.size());
    }

    @Test
    public void tambahwidgetPinsAWidgetWhereTheLauncherCan() {
        hourNow(12);
        nextShotIn(5);
        assertEquals("success: null", host.call("tambahwidget", Map.of()).toString());
        // Without pin support the call still succeeds but places no widget.
        assertEquals(0, host.widgetIds().length);

        widgets.setRequestPinAppWidgetSupported(true);
        assertEquals("success: null", host.call("tambahwidget", Map.of()).toString());
        assertEquals(1, host.widgetIds().length);
        // The pinned widget is drawn at once with the 5-day count.
        assertEquals("5", host.widgetTexts(host.widgetIds()[0])[0]);
    }
}
